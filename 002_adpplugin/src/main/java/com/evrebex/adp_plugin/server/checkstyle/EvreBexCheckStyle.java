package com.evrebex.adp_plugin.server.checkstyle;

import java.io.File;
import java.util.ArrayList;

import com.puppycrawl.tools.checkstyle.Checker;
import com.puppycrawl.tools.checkstyle.ConfigurationLoader;
import com.puppycrawl.tools.checkstyle.PropertiesExpander;

/**
 * Checks a source file of a submission against the coding standard (Checkstyle's Sun checks)
 * and counts its deviations; EvreBexDefaultLogger keeps them.
 */
public class EvreBexCheckStyle {

	public static final String CONFIG_FILE = "/sun_checks.xml";

	private String filePath = null;
	private String dirPath = null;
	private Long userId = null;
	private Long projectId = null;

	public EvreBexCheckStyle(String filePath, String dirPath, Long userId, Long projectId) {
		this.filePath = filePath;
		this.dirPath = dirPath;
		this.userId = userId;
		this.projectId = projectId;
	}

	// returns the number of deviations found in the file
	public int callChecker() throws Exception {
		Checker checker = new Checker();
		try {
			checker.setModuleClassLoader(Checker.class.getClassLoader());
			checker.configure(ConfigurationLoader.loadConfiguration(CONFIG_FILE,
					new PropertiesExpander(System.getProperties())));
			checker.addListener(new EvreBexDefaultLogger());
			ArrayList files = new ArrayList();
			files.add(new File(filePath));
			return checker.process(files);
		} finally {
			checker.destroy();
		}
	}
}
