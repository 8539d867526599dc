import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.TextComponent;
import java.lang.reflect.Field;

/**
 * Drives the real editor under a display: starts it as main does, presses buttons and menu
 * items, clicks components and waits for the modal dialogs that the program opens.
 */
class EditorTestSupport
{
	//starts the editor as main does with no file, and waits for the image pool
	static LaserSquadScenarioEditor startEditor()
	{
		LaserSquadScenarioEditor lsse=new LaserSquadScenarioEditor();
		lsse.show();
		lsse.StartEditor(null);
		waitFor(() -> lsse.bImagePoolsHaveLoaded);
		try{ Thread.sleep(200); }catch(InterruptedException e){}	//a new pool is saved just after
		waitFor(() -> !lsse.bImagePoolsAreSaveing);
		return lsse;
	}

	static void closeAll()
	{
		for(Window w:Window.getWindows()) w.dispose();
	}

	interface Condition { boolean holds(); }

	static void waitFor(Condition c)
	{
		long end=System.currentTimeMillis()+20000;
		while(!c.holds())
		{
			if(System.currentTimeMillis()>end) fail("timed out waiting");
			try{ Thread.sleep(20); }catch(InterruptedException e){}
		}
	}

	//a menu command, as the menu item sends it on the event thread
	static void menu(LaserSquadScenarioEditor lsse,String command)
	{
		try{ java.awt.EventQueue.invokeAndWait(() -> lsse.actionPerformed(new ActionEvent(lsse,ActionEvent.ACTION_PERFORMED,command))); }
		catch(Exception e){ throw new RuntimeException(e); }
	}

	//the first component of that class below root, depth first
	static <T extends Component> T find(Container root,Class<T> cls)
	{
		for(Component c:root.getComponents())
		{
			if(cls.isInstance(c)) return cls.cast(c);
			if(c instanceof Container)
			{
				T t=find((Container)c,cls);
				if(t!=null) return t;
			}
		}
		return null;
	}

	static Button button(Container root,String label)
	{
		Button b=findButton(root,label);
		if(b==null) fail("no button "+label);
		return b;
	}

	private static Button findButton(Container root,String label)
	{
		for(Component c:root.getComponents())
		{
			if(c instanceof Button&&label.equals(((Button)c).getLabel())) return (Button)c;
			if(c instanceof Container)
			{
				Button b=findButton((Container)c,label);
				if(b!=null) return b;
			}
		}
		return null;
	}

	//presses a button on the event thread, as a click does
	static void press(Container root,String label)
	{
		Button b=button(root,label);
		Runnable r=() -> {
			for(ActionListener l:b.getActionListeners())
				l.actionPerformed(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getActionCommand()));
		};
		if(java.awt.EventQueue.isDispatchThread()) r.run();
		else try{ java.awt.EventQueue.invokeAndWait(r); }catch(Exception e){ throw new RuntimeException(e); }
	}

	//runs an action that opens a modal dialog on its own thread, and returns the dialog
	static <T extends Window> T openDialog(Runnable action,Class<T> cls)
	{
		Thread t=new Thread(action);
		t.setDaemon(true);
		t.start();
		final Object[] found=new Object[1];
		waitFor(() -> {
			for(Window w:Window.getWindows())
				if(cls.isInstance(w)&&w.isShowing()){ found[0]=w; return modalLoopsEntered(); }
			return false;
		});
		return cls.cast(found[0]);
	}

	//true once each thread inside Dialog.show waits in its modal loop: a hide that comes before
	//the loop is entered is lost, and the dialog's show never returns
	private static boolean modalLoopsEntered()
	{
		for(StackTraceElement[] s:Thread.getAllStackTraces().values())
		{
			int n=0;
			for(StackTraceElement e:s)
			{
				if(e.getClassName().equals("java.awt.Dialog")&&e.getMethodName().equals("show")) n++;
				if(e.getClassName().equals("java.awt.WaitDispatchSupport")&&e.getMethodName().equals("enter")) n--;
			}
			if(n>0) return false;
		}
		return true;
	}

	//a mouse press, release and click at x,y, sent to the component's listeners
	static void click(Component c,int x,int y,int count)
	{
		for(MouseListener l:c.getMouseListeners())
		{
			l.mousePressed(new MouseEvent(c,MouseEvent.MOUSE_PRESSED,0,MouseEvent.BUTTON1_DOWN_MASK,x,y,count,false,MouseEvent.BUTTON1));
			l.mouseReleased(new MouseEvent(c,MouseEvent.MOUSE_RELEASED,0,0,x,y,count,false,MouseEvent.BUTTON1));
			l.mouseClicked(new MouseEvent(c,MouseEvent.MOUSE_CLICKED,0,0,x,y,count,false,MouseEvent.BUTTON1));
		}
	}

	//types text into a field and tells its listeners
	static void type(TextComponent tc,String text)
	{
		tc.setText(text);
		for(TextListener l:tc.getTextListeners()) l.textValueChanged(new TextEvent(tc,TextEvent.TEXT_VALUE_CHANGED));
	}

	//runs a private method of the main window, such as SaveScenario or OpenScenario, on the event
	//thread as the menu does (it shows a modal progress dialog), and waits until it returns
	static void call(LaserSquadScenarioEditor lsse,String name,String... args)
	{
		final boolean[] done=new boolean[1];
		java.awt.EventQueue.invokeLater(() -> {
			try
			{
				Class<?>[] types=new Class<?>[args.length];
				java.util.Arrays.fill(types,String.class);
				java.lang.reflect.Method m=LaserSquadScenarioEditor.class.getDeclaredMethod(name,types);
				m.setAccessible(true);
				m.invoke(lsse,(Object[])args);
			}
			catch(ReflectiveOperationException e){ throw new RuntimeException(e); }
			finally{ done[0]=true; }
		});
		waitFor(() -> done[0]);
	}

	//a private field of the program's own classes
	static Object get(Object o,String name)
	{
		try
		{
			Field f=o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
		catch(ReflectiveOperationException e){ throw new AssertionError(e); }
	}
}
