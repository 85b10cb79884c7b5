package com.inet.tds;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Creates a {@link TdsDataSource} from a JNDI reference.
 */

public class TdsDataSourceFactory  implements ObjectFactory {
  /**
   * Create a DataSource in an NS context. All attributes are used as properties.
   *
   * @param refObj object that contains the reference information. Should be a TdsDataSource.
   * @param name name of the object relative to the context.
   * @param context context in which the name is specified.
   * @param env Not used here.
   */
  public Object getObjectInstance(Object refObj, Name name, Context context, Hashtable env)
  throws Exception {
    // A refObj that is not a Reference, or a class name that is not a TdsDataSource, fails with
    // ClassCastException.
    Reference ref=(Reference)refObj ;

    TdsDataSource tds = (TdsDataSource)Class.forName( ref.getClassName() ).
    newInstance() ;
    Enumeration addresses = ref.getAll() ;

    while( addresses.hasMoreElements() ) {
      RefAddr ra = (RefAddr)addresses.nextElement() ;
      // Every address content must be a String; other content types throw ClassCastException. Null
      // contents are skipped.
      String value=(String)ra.getContent();
      if (value!=null) tds.setProperty(ra.getType(),value);
    }

    try{
      String sname=null;
      try{
        // Some contexts cannot report their full name; that failure is ignored and only the
        // relative name is used.
        sname=context.getNameInNamespace();
      }catch(Throwable xx){}
      // cachedUrl is "namespace/name" when both are known, else whichever one exists. Any failure
      // leaves it unset.
      if (sname!=null&&name!=null) tds.cachedUrl=sname+'/'+name.toString();
      else if (name!=null) tds.cachedUrl=name.toString();
      else if (sname!=null) tds.cachedUrl=sname;
    }catch(Throwable xx){}
    return tds ;
  }
}
