/*
 * Holds one unit placed in a scenario: its stats, deployment rectangle, patrol route, per-region
 * threat values, target terrains, death effects and carried items. read and write stream every
 * field in one fixed order, so a field added to one must be added to the other at the same
 * position. The copy constructor duplicates arrays, points and items, so the copy shares no
 * mutable state with its source. CheckDeploy, CheckPatrolRoute and AdjustRegions keep stored
 * positions and indices consistent after a map row or column, patrol node or region is added or
 * removed. The display methods draw pictures taken from the unit's generic type, with the profile
 * chosen by the held item.
 */
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

class EditorUnit implements DisplayDetails
{
	String name;
	LaserSquadScenarioEditor lsse;

	int UnitType;
	int[] MorraleValue;
	int[] VictoryPoint;
	int TerrainMovementBand;
	int TeamNumber;
	int Strength;
	int Agility;
	int WeaponSkill;
	int CloseCombatDamage;
	int Toughness;
	int Size;
	int MaxSizeCanCarry;
	int Fatigue;
	int CurrentActionPoints;
	int MaxActionPoints;
	int CurrentConstitution;
	int MaxConstitution;
	int CurrentStamina;
	int MaxStamina;
	int CurrentMorrale;
	int MaxMorrale;
	int ArmourFront;
	int ArmourRight;
	int ArmourRear;
	int ArmourLeft;
	int ArmourWeight;
	int StartRound;
	int DifficultyLevelsAllowedOn;
	int StartY, StartX, StartDY, StartDX;
	int Flags;
	int UserDefinedFlags;
	int InitialPatrolNode;
	int[] PatrolNodes = null;

	int[] RegionThreatValue = null;
	int MinAimedRange;
	int MinSnapRange;
	int[] TargetTerrainsClosestNodes = null;
	Point[] TargetTerrainsPositions = null;
	CauseAndEffect DeathEffects = null;
	EditorItem[] ItemsHeld = null;
	EditorItem ItemHeld = null;
	int Headding = 4;

	public EditorUnit(LaserSquadScenarioEditor lsse)
	{
		this.lsse = lsse;
	}

	public EditorUnit(EditorUnit U)
	{
		// MorraleValue, VictoryPoint and DeathEffects are copied without null checks, so they must
		// be set on the source; the other arrays may be null and then stay null here.
		name = new String(U.name);
		lsse = U.lsse;

		UnitType = U.UnitType;
		MorraleValue = new int[U.MorraleValue.length];
		System.arraycopy(U.MorraleValue,0,MorraleValue,0,MorraleValue.length);
		VictoryPoint = new int[U.VictoryPoint.length];
		System.arraycopy(U.VictoryPoint,0,VictoryPoint,0,VictoryPoint.length);
		TerrainMovementBand = U.TerrainMovementBand;
		TeamNumber = U.TeamNumber;
		Strength = U.Strength;
		Agility = U.Agility;
		WeaponSkill = U.WeaponSkill;
		CloseCombatDamage = U.CloseCombatDamage;
		Toughness = U.Toughness;
		Size = U.Size;
		MaxSizeCanCarry = U.MaxSizeCanCarry;
		Fatigue = U.Fatigue;
		CurrentActionPoints = U.CurrentActionPoints;
		MaxActionPoints = U.MaxActionPoints;
		CurrentConstitution = U.CurrentConstitution;
		MaxConstitution = U.MaxConstitution;
		CurrentStamina = U.CurrentStamina;
		MaxStamina = U.MaxStamina;
		CurrentMorrale = U.CurrentMorrale;
		MaxMorrale = U.MaxMorrale;
		ArmourFront = U.ArmourFront;
		ArmourRight = U.ArmourRight;
		ArmourRear = U.ArmourRear;
		ArmourLeft = U.ArmourLeft;
		ArmourWeight = U.ArmourWeight;
		StartRound = U.StartRound;
		DifficultyLevelsAllowedOn = U.DifficultyLevelsAllowedOn;
		StartY = U.StartY;
		StartX = U.StartX;
		StartDY = U.StartDY;
		StartDX = U.StartDX;
		Flags = U.Flags;
		UserDefinedFlags = U.UserDefinedFlags;
		InitialPatrolNode = U.InitialPatrolNode;

		if (U.PatrolNodes != null)
		{
			PatrolNodes = new int[U.PatrolNodes.length];
			System.arraycopy(U.PatrolNodes,0,PatrolNodes,0,PatrolNodes.length);
		}

		if (U.RegionThreatValue != null)
		{
			RegionThreatValue = new int[U.RegionThreatValue.length];
			System.arraycopy(U.RegionThreatValue,0,RegionThreatValue,0,RegionThreatValue.length);
		}

		MinAimedRange = U.MinAimedRange;
		MinSnapRange = U.MinSnapRange;

		if (U.TargetTerrainsClosestNodes != null)
		{
			TargetTerrainsClosestNodes = new int[U.TargetTerrainsClosestNodes.length];
			System.arraycopy(U.TargetTerrainsClosestNodes,0,TargetTerrainsClosestNodes,0,TargetTerrainsClosestNodes.length);
			// TargetTerrainsPositions is sized from TargetTerrainsClosestNodes, so the source must
			// keep both arrays the same length.
			TargetTerrainsPositions = new Point[TargetTerrainsClosestNodes.length];
			for (int i = 0; i < TargetTerrainsPositions.length; i++)
			{
				TargetTerrainsPositions[i] = new Point(U.TargetTerrainsPositions[i]);
			}
		}

		DeathEffects = new CauseAndEffect(U.DeathEffects);

		if (U.ItemsHeld != null)
		{
			ItemsHeld = new EditorItem[U.ItemsHeld.length];
			
			for (int i = 0; i < ItemsHeld.length; i++)
			{
				ItemsHeld[i] = new EditorItem(U.ItemsHeld[i]);
				// Each copied item is re-owned by this unit, and the identity test finds which
				// source item was held so ItemHeld points at this unit's own copy, not the
				// source's.
				ItemsHeld[i].Owner = this;
				if (U.ItemHeld == U.ItemsHeld[i])
					ItemHeld = ItemsHeld[i];
			}
		}

		Headding = U.Headding;
	}

	public static EditorUnit read(DataInputStream is, LaserSquadScenarioEditor lsse) throws IOException
	{
		// Fields are read in exactly the order write emits them; any mismatch shifts every later
		// value.
		EditorUnit u = new EditorUnit(lsse);

		u.name = is.readUTF();
		u.UnitType = is.readInt();
		u.MorraleValue = ScenarioEditorUtility.ReadArray(is);
		u.VictoryPoint = ScenarioEditorUtility.ReadArray(is);
		u.TerrainMovementBand = is.readInt();
		u.TeamNumber = is.readInt();
		u.Strength = is.readInt();
		u.Agility = is.readInt();
		u.WeaponSkill = is.readInt();
		u.CloseCombatDamage = is.readInt();
		u.Toughness = is.readInt();
		u.Size = is.readInt();
		u.MaxSizeCanCarry = is.readInt();
		u.Fatigue = is.readInt();
		u.CurrentActionPoints = is.readInt();
		u.MaxActionPoints = is.readInt();
		u.CurrentConstitution = is.readInt();
		u.MaxConstitution = is.readInt();
		u.CurrentStamina = is.readInt();
		u.MaxStamina = is.readInt();
		u.CurrentMorrale = is.readInt();
		u.MaxMorrale = is.readInt();
		u.ArmourFront = is.readInt();
		u.ArmourRight = is.readInt();
		u.ArmourRear = is.readInt();
		u.ArmourLeft = is.readInt();
		u.ArmourWeight = is.readInt();
		u.StartRound = is.readInt();
		u.DifficultyLevelsAllowedOn = is.readInt();
		u.StartY = is.readInt();
		u.StartX = is.readInt();
		u.StartDY = is.readInt();
		u.StartDX = is.readInt();
		u.Flags = is.readInt();
		u.UserDefinedFlags = is.readInt();
		u.InitialPatrolNode = is.readInt();
		u.PatrolNodes = ScenarioEditorUtility.ReadArray(is);
		u.RegionThreatValue = ScenarioEditorUtility.ReadArray(is);
		u.MinAimedRange = is.readInt();
		u.MinSnapRange = is.readInt();
		u.TargetTerrainsClosestNodes = ScenarioEditorUtility.ReadArray(is);
		// A count of 0 leaves the array null, matching write, which emits 0 for null; an empty
		// non-null array therefore reads back as null.
		int psize = is.readInt();
		if (psize != 0)
		{
			u.TargetTerrainsPositions = new Point[psize];
			for (int i = 0; i < u.TargetTerrainsPositions.length; i++)
			{
				// Each position is stored as an x then a y int.
				u.TargetTerrainsPositions[i] = new Point(is.readInt(),is.readInt());
			}
		}
		u.DeathEffects = CauseAndEffect.read(is,lsse);
		psize = is.readInt();
		if (psize != 0)
		{
			u.ItemsHeld = new EditorItem[psize];
			for (int i = 0; i < u.ItemsHeld.length; i++)
			{
				u.ItemsHeld[i] = EditorItem.read(is);
				u.ItemsHeld[i].Owner = u;
				// Each item is followed by a flag marking the held one; if several flags are true,
				// the last one wins.
				if (is.readBoolean())
					u.ItemHeld = u.ItemsHeld[i];
			}
		}

		u.Headding = is.readInt();

		return u;
	}

	public void write(DataOutputStream os) throws IOException
	{
		os.writeUTF(name);

		os.writeInt(UnitType);
		ScenarioEditorUtility.WriteArray(os,MorraleValue);
		ScenarioEditorUtility.WriteArray(os,VictoryPoint);
		os.writeInt(TerrainMovementBand);
		os.writeInt(TeamNumber);
		os.writeInt(Strength);
		os.writeInt(Agility);
		os.writeInt(WeaponSkill);
		os.writeInt(CloseCombatDamage);
		os.writeInt(Toughness);
		os.writeInt(Size); 
		os.writeInt(MaxSizeCanCarry);
		os.writeInt(Fatigue);
		os.writeInt(CurrentActionPoints);
		os.writeInt(MaxActionPoints);
		os.writeInt(CurrentConstitution);
		os.writeInt(MaxConstitution);
		os.writeInt(CurrentStamina);
		os.writeInt(MaxStamina);
		os.writeInt(CurrentMorrale);
		os.writeInt(MaxMorrale);
		os.writeInt(ArmourFront);
		os.writeInt(ArmourRight);
		os.writeInt(ArmourRear);
		os.writeInt(ArmourLeft);
		os.writeInt(ArmourWeight);
		os.writeInt(StartRound);

		os.writeInt(DifficultyLevelsAllowedOn);

		os.writeInt(StartY);
		os.writeInt(StartX);
		os.writeInt(StartDY);
		os.writeInt(StartDX);
		os.writeInt(Flags);
		os.writeInt(UserDefinedFlags);
		os.writeInt(InitialPatrolNode);
		ScenarioEditorUtility.WriteArray(os,PatrolNodes);
		ScenarioEditorUtility.WriteArray(os,RegionThreatValue);
		os.writeInt(MinAimedRange);
		os.writeInt(MinSnapRange);
		ScenarioEditorUtility.WriteArray(os,TargetTerrainsClosestNodes);
		// Null is written as length 0 so read can recreate it as null.
		os.writeInt(TargetTerrainsPositions==null?0:TargetTerrainsPositions.length);
		if (TargetTerrainsPositions != null)
		{
			for (int i = 0; i < TargetTerrainsPositions.length; i++)
			{
				os.writeInt(TargetTerrainsPositions[i].x);
				os.writeInt(TargetTerrainsPositions[i].y);
			}
		}
		// DeathEffects must be non-null here.
		DeathEffects.write(os);
		os.writeInt(ItemsHeld==null?0:ItemsHeld.length);
		if (ItemsHeld != null)
		{
			for (int i = 0; i < ItemsHeld.length; i++)
			{
				ItemsHeld[i].write(os);
				// Identity comparison marks exactly the held item, provided ItemHeld is one of
				// ItemsHeld.
				os.writeBoolean(ItemsHeld[i]==ItemHeld);
			}
		}

		os.writeInt(Headding);
	}

	// Sides 0/1 insert a row/column at N, sides 2/3 remove one
	public void CheckDeploy(int Side, int N)
	{
		// For an insert, a rectangle starting at or after N moves, and one spanning N grows.
		// Example: StartY 3, StartDY 4 (rows 3 to 6), insert at 5: 3 < 5 and 3+4 = 7 > 5, so
		// StartDY becomes 5.
		switch (Side)
		{
			case 0:
			if (StartY >= N)
				StartY++;
			else if (StartY+StartDY > N)
				StartDY++;
			break;
			case 1:
			if (StartX >= N)
				StartX++;
			else if (StartX+StartDX > N)
				StartDX++;
			break;
			case 2:
			// For a removal, a rectangle starting after N moves back and one spanning N shrinks,
			// but never below a size of 1.
			if (StartY > N)
				StartY--;
			else if (StartY+StartDY > N && StartDY != 1)
				StartDY--;
			// If the rectangle now reaches MapHeight it is moved up one. Example: MapHeight 10,
			// StartY 8, StartDY 2: 8+2 = 10 >= 10, so StartY becomes 7.
			if (StartY+StartDY >= lsse.MapHeight)
				StartY--;
			break;
			case 3:
			if (StartX > N)
				StartX--;
			else if (StartX+StartDX > N && StartDX != 1)
				StartDX--;
			if (StartX+StartDX >= lsse.MapWidth)
				StartX--;
			break;
		}
	}

	public void CheckPatrolRoute(int abs)
	{
		// Drops every entry equal to the removed node abs and decrements entries above it, so the
		// remaining ones still name the same nodes after renumbering. Example: {2,5,7}, abs 5,
		// InitialPatrolNode 2: it becomes {2,6} with InitialPatrolNode 1.
		if (PatrolNodes == null)
			return;

		// The original index is kept, so each removal is compared against the starting position
		// rather than the one already moved.
		int start = InitialPatrolNode;

		int c = 0;
		for (int j = 0; j < PatrolNodes.length; j++)
		{
			if (PatrolNodes[j] != abs)
				c++;
			// InitialPatrolNode indexes PatrolNodes. It moves back one for each removed entry at
			// or before it, but never below 0.
			else if (j <= start && InitialPatrolNode != 0)
				InitialPatrolNode--;
		}
		if (c > 0)
		{
			int[] nPatrolNodes = new int[c];
			c = 0;
			for (int j = 0; j < PatrolNodes.length; j++)
			{
				if (PatrolNodes[j] != abs)
					nPatrolNodes[c++] = (PatrolNodes[j] > abs?PatrolNodes[j]-1:PatrolNodes[j]);
			}
			PatrolNodes = nPatrolNodes;
		}
		else
			PatrolNodes = null;
	}

	public void AdjustRegions(int i)
	{
		// An index of -1 appends a region; any other value is the index of the region to delete.
		if (i == -1)
		{	// new region, threat value starts at zero
			if (RegionThreatValue == null)
				RegionThreatValue = new int[1];
			else
				RegionThreatValue = ScenarioEditorUtility.arrayAdd(RegionThreatValue,0);
		}
		else
		{	// deleting given region
			if (RegionThreatValue == null)
				return;
			// Removing the only entry sets the array to null, the same state that the branch above
			// treats as having no regions.
			if (RegionThreatValue.length == 1)
				RegionThreatValue = null;
			else
				RegionThreatValue = ScenarioEditorUtility.arrayDeleteElementAt(RegionThreatValue,i);
		}
	}

	public void GetTargetTerrains(int Team, int[][] GTTs)
	{
		// Only units on the given team contribute; each closest node is paired with the position
		// at the same index.
		if (TeamNumber == Team && TargetTerrainsClosestNodes != null)
		{
			for (int i = 0; i < TargetTerrainsClosestNodes.length; i++)
				ScenarioEditorUtility.AddTarget(GTTs,TargetTerrainsClosestNodes[i],TargetTerrainsPositions[i]);
		}
	}

	public void DisplayDetails(Graphics g, int x, int y, Vector GenericUnits)
	{
		// The profile comes from the held item, and columns 4 and 12 of its picture row are drawn
		// side by side, 33 pixels apart.
		int it = lsse.GenericUnits[UnitType].GetProfile(ItemHeld);
		g.drawImage(lsse.GenericUnits[UnitType].UnitPics[it][4],x,y,null);
		g.drawImage(lsse.GenericUnits[UnitType].UnitPics[it][12],x+33,y,null);
		// Both delimiter characters are '/', so any run of slashes splits the name into lines, and
		// empty pieces are skipped.
		StringTokenizer st = new StringTokenizer(name,"//",false);
		// Text starts 13 pixels down, to the right of both pictures at x+68, with one line every
		// 16 pixels.
		y += 13;

		while (st.hasMoreTokens())
		{
			g.drawString(st.nextToken(),x+68,y);
			y += 16;
		}
	}

	public void DisplayImage(Graphics g, int x, int y, Vector GenericUnits, boolean big)
	{
		// big selects column 12 and otherwise column 4, the same two pictures DisplayDetails
		// draws.
		g.drawImage(lsse.GenericUnits[UnitType].UnitPics[lsse.GenericUnits[UnitType].GetProfile(ItemHeld)][big?12:4],x,y,null);
	}
}
