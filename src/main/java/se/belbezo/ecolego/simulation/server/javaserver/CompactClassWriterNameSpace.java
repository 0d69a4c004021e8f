/*
 * Assigns ids lazily to members of generated classes named C0, C1 and so on, starting a new class
 * once the member counter passes 100. Each id gets a member name, a class name and a qualified
 * "class.member" reference. The member name is either a safe Java form of the id or F plus the
 * counter. A reference for an id is fixed once it has been created, so the order of the first
 * lookups decides where each id ends up.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.simulation.model.SimulationUtil;

public class CompactClassWriterNameSpace extends ClassWriterNameSpace {

	private static final String BASE_METHOD_NAME = "F";

	private static final String BASE_CLASS_NAME = "C";

	private static final int MAX_NO_MEMBERS = 100;

	private String currentClassName;

	private int classCounter;

	private int memberCounter;

	private final List<String> classes = new ArrayList<String>();

	public CompactClassWriterNameSpace() {
		this(SimulationUtil.isFriendlyNames());
	}

	public CompactClassWriterNameSpace(boolean friendlyNames) {
		super(friendlyNames);
		currentClassName = BASE_CLASS_NAME + "0";
	}

	@Override
	protected void createFor(String id) {
		// The check happens before the increment, so C0 takes F1 through F101. The next id then
		// opens C1 as F1.
		if (memberCounter > MAX_NO_MEMBERS)
			createNewClass();
		memberCounter++;
		String member;
		if (friendlyNames)
			member = createSafeJavaString(id);
		else
			member = BASE_METHOD_NAME + memberCounter;
		idToMember.put(id, member);
		idToClass.put(id, currentClassName);
		idToReference.put(id, currentClassName + "." + member);
	}

	/**
	 * Use this to make the member name generator aware of the number of members
	 * in the new class
	 * 
	 * @param count
	 */
	@Override
	public void hintMembersWritten(int count) {
		// Adds members written outside this class to the counter, so the switch to a new class
		// also accounts for them.
		memberCounter += count;
	}

	@Override
	public String getReference(String id) {
		String ref = idToReference.get(id);
		// An unknown id is created on first lookup; this getter and the two below share that path,
		// so any one of them fixes all three names.
		if(ref == null) {
			createFor(id);
			return idToReference.get(id);
		}
		return ref;
	}

	@Override
	public String getMemberName(String id) {
		String ref = idToMember.get(id);
		if(ref == null) {
			createFor(id);
			return idToMember.get(id);
		}
		return ref;
	}

	@Override
	public String getClassName(String id) {
		String ref = idToClass.get(id);
		if(ref == null) {
			createFor(id);
			return idToClass.get(id);
		}
		return ref;
	}

	protected void createNewClass() {
		classCounter++;
		currentClassName = BASE_CLASS_NAME + classCounter;
		memberCounter = 0;
		classes.add(currentClassName);
	}

}
