/*
 * Gives the path of an account's repository folder: the account's directory under the root,
 * followed by REPOSITORY_DIR_NAME.
 */
package com.evrebex.server.projectserver.entity;

import com.evrebex.dataobjects.Account;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.util.Util;

/**
 * Where the packages of an account's repository are on disk.
 */
public class PackageSO {
	static PackageSO SINGLETON = new PackageSO();

	public static PackageSO getInstance() {
		return SINGLETON;
	}

	public String getAccountRepositoryDir(Account account, Project project) {
		return Util.getTotalDirPathWithRoot(account.getTotalDirPath()) + "/" + Constants.REPOSITORY_DIR_NAME;
	}
}
