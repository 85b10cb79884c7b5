/*
 * Small proxy for a tests service: getUrl sends the operation name, user id and type through
 * send_Pl to the TestsURL_PL address and returns the reply as a ResultObject, or null if the send
 * throws. The static block precedes SINGLETON, so the defaults are registered before the URL
 * lookup.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.ResultObject;

import java.util.ArrayList;
import java.util.Properties;

public class ITestsStub extends ServletComm {

  /**
   * url for communication
   */
  String serverURL_PL;

  static {
    Properties props = System.getProperties();
    AdpSupport.addDefaultPropertiesObject(props);
  }
  public ITestsStub() {
    serverURL_PL = AdpSupport.getProperty("TestsURL_PL");
  }

  public ResultObject getUrl(Long userId,String type) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getUrl");
      al.add(userId);
      al.add(type);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  static ITestsStub SINGLETON = new ITestsStub();

  public static ITestsStub getInstance() {
    return SINGLETON;
  }
}
