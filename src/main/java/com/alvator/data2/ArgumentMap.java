package com.alvator.data2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ${name} placeholders of a text: the parameters they name, and the text with their values put in.
 */
public class ArgumentMap {
	/** Gives the value of a placeholder name, or null when it has none. */
	public interface Resolver {
		String lookup(String name);
	}

	/** Adds the names of the placeholders in text (null: none), each once, in order. */
	public void extractParameters(String text) {
		if (text == null) {
			return;
		}
		Matcher m = PLACEHOLDER.matcher(text);
		while (m.find()) {
			m_Names.add(m.group(1));
		}
	}

	public List<Parameter> getParameters() {
		List<Parameter> params = new ArrayList<>();
		for (String name : m_Names) {
			params.add(new Parameter(name));
		}
		return params;
	}

	/**
	 * Replaces each ${name} with its value; a placeholder without a value stays as written.
	 * A null text gives null.
	 */
	public static String substitute(String text, Resolver sub) {
		if (text == null) {
			return null;
		}
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String value = sub.lookup(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** A ${name} placeholder; group 1 is the name. */
	public static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Set<String> m_Names = new LinkedHashSet<>();
}
