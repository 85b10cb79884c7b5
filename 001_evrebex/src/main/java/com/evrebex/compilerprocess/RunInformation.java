package com.evrebex.compilerprocess;

import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * What a user's program is run with: the security policy file in the user's directory.
 */
public class RunInformation
{
	/**
	 * Creates the user's policy file (GROUP_POLICY_FILE) from the policy template of the jar repository,
	 * with the user's directory in place of GROUP_DIR, unless the user has one.
	 */
	public static void checkAndCreatePolicyFile(String userDirPath, String escapedUserDirPath)
	{
		File policy = new File(userDirPath + "/" + Constants.GROUP_POLICY_FILE);
		if(policy.exists())
		{
			return;
		}
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(Constants.POLICY_FIlE_DIR));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while((line = br.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
			br.close();
			policy.getParentFile().mkdirs();
			FileWriter fw = new FileWriter(policy);
			fw.write(sb.toString().replaceAll(Constants.GROUP_DIR, escapedUserDirPath));
			fw.close();
		}
		catch(Exception e)
		{
			Log.logException("Could not create the policy file " + policy, e);
		}
	}
}
