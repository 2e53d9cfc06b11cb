/*
 * Holds the server base address in one mutable static field.
 */
package com.caldetra;

public class UrlContacts {
      public static String base_url = "http://203.0.113.10:8001";   //项目地址

}
