/*
 * Keeps the list of names that setFilter marks active, and saves or loads it as a UTF-8 text file
 * with one name per line. I/O failures surface as UncheckedIOException.
 */
package pcalc.core.model;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ModelFilterImpl implements IModelFilter {

	private List<String> values = new ArrayList<String>();

	@Override
	public void setValues(final List<String> names) {
		// Copied, so later changes to the caller's list don't reach the filter.
		values = new ArrayList<String>(names);
	}

	@Override
	public List<String> getValues() {
		// The live list is returned, so changes by the caller do alter the filter.
		return values;
	}

	@Override
	public void exportFilter(final String path) {
		try {
			// Creates the file or overwrites an existing one.
			Files.write(Paths.get(path), values, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void importFilter(final String path) {
		try {
			// Replaces the whole list; names held before the import are dropped.
			values = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
