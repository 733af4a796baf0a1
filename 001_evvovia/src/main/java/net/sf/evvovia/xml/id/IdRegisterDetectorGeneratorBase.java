package net.sf.evvovia.xml.id;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdRegisterDetectorGeneratorBase implements IdTargetElementDetector,
		IdRegister, IdGenerator {
	private IdGetterSetter idGetterSetter;
	
	/**
	 * Matches any character other than a word character or a hyphen.
	 */
	private final Pattern p = Pattern.compile("[^\\w\\-]");
	
	private int level;
	
	private int depth;

	private Set targetElements;

	private Set usedIds;

	private Map idCounters;

	public IdRegisterDetectorGeneratorBase() {
		targetElements = new HashSet();
		usedIds = new HashSet();
		idCounters = new HashMap();
		idGetterSetter = new SimpleIdGetterSetter();
		// A level of -1 turns off level mode. Depth starts at -1 so the root element is depth 0.
		level = -1;
		depth = -1;
	}

	public void addTargetElement(Element e) {
		targetElements.add(e);
	}

	public boolean elementNeedsId(Element e) {
		// Increments before every return, so endElement must be called once per element.
		depth++;
		String id = idGetterSetter.getId(e);
		if (id != null) {
			// A repeated id needs a new one. Its first occurrence is recorded and kept.
			if (isIdUsed(id)) {
				return true;
			} else {
				usedIds.add(id);
				return false;
			}
		} else {
			//Case 1: I don't have an id, but I'm supposed to modify a certain level
			if (level >= 0) {
				// With level 1, the root and its children get ids.
				if (depth <= level) {
					return true;
				} else {
					return false;
				}
			}
			
			//Case 2: I don't have an id, and I'm supposed to modify only certain elements
			return targetElements.contains(e);
		}
	}

	public void endElement() {
		depth--;
	}

	/**
	 * Counts separately per local name, starting at 1. Two "item" calls give item1, then item2.
	 */
	protected String generateId(String localName) {
		Long numLong = (Long) idCounters.get(localName);
		long num;
		if (numLong == null) {
			num = 1;
		} else {
			num = numLong.longValue() + 1;
		}
		idCounters.put(localName, new Long(num));
		return localName + num;
	}

	/**
	 * @return Returns the idGetterSetter.
	 */
	public IdGetterSetter getIdGetterSetter() {
		return idGetterSetter;
	}

	/**
	 * @return Returns the level.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return Returns the usedIds.
	 */
	public Set getUsedIds() {
		return usedIds;
	}

	public boolean isIdUsed(String id) {
		return usedIds.contains(id);
	}

	public String nextId(Element e) {
		String id = generateId(e.getLocalName());
		// Skips ids already seen. If item1 exists, the next generated id is item2.
		while (isIdUsed(id)) {
			id = generateId(e.getLocalName());
		}
		usedIds.add(id);
		return id;
	}

	/**
	 * @param idGetterSetter
	 *            The idGetterSetter to set.
	 */
	public void setIdGetterSetter(IdGetterSetter idGetterSetter) {
		this.idGetterSetter = idGetterSetter;
	}

	/**
	 * @param level The level to set.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public String replaceNonIdChars(String input) {
		final Matcher m = p.matcher(input);
		return m.replaceAll("_");

	}
}
