package test_output;

import Properties.AppGlobals;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where saved test runs are kept: one folder per run under QCS_Results in the save directory.
 */
public class ResultFolderStructure {

	public static Path pathToRecordingsDir = Paths.get(AppGlobals.Save_directory, "QCS_Results");

}
