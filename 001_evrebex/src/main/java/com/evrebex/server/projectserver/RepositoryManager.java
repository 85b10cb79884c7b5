/*
 * Reads a package row from the package table by id, and the text of a package file inside a user's
 * project.
 */
package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.PSCache;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Packages: those of the account repositories (table package) and the package files of the
 * users' projects.
 */
public class RepositoryManager {
	static final String sql_getPackage = "SELECT package_id, project_id, account_id, name, dir, dir_path FROM package WHERE package_id=?";

	public void init() {
	}

	/**
	 * Uses the regular connection rather than the master one. A missing id throws
	 * PACKAGE_NOT_FOUND_ERROR after the ResultSet is closed, and the finally closes the connection
	 * on both paths.
	 */
	public NCPackage getPackageObject(long packageId) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_getPackage);
			ps.setLong(1, packageId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				throw new Exception(Constants.PACKAGE_NOT_FOUND_ERROR);
			}
			NCPackage pkg = new NCPackage();
			pkg.setId(rs.getLong(1));
			pkg.setProjectId(rs.getLong(2));
			pkg.setAccountId(rs.getLong(3));
			pkg.setName(rs.getString(4));
			pkg.setDir(rs.getString(5));
			pkg.setDirPath(rs.getString(6));
			rs.close();
			return pkg;
		} finally {
			DBConnection.closeConnection(conn);
		}
	}

	/**
	 * The content of a file of a package in the user's project; empty when it cannot be read.
	 */
	public StringBuffer openFile(Long projectId, Long userId, String pkgName, String fileName) {
		StringBuffer sb = new StringBuffer();
		try {
			// The file lies under java_src in the folder of the dotted package name: package com.a
			// with Main.java gives java_src/com/a/Main.java.
			String path = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue()) + "/"
					+ Constants.JAVA_SRC_DIR_NAME + "/" + pkgName.replace('.', '/') + "/" + fileName;
			// The text is decoded as UTF-8 and read in chunks of 4096 chars.
			InputStreamReader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}
}
