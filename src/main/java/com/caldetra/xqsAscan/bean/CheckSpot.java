/*
 * Serializable record of a check spot held as department fields, all strings.
 */
package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

public class CheckSpot implements Serializable {

    public String CreateTime;
    public String Creater;
    public String FullName;
    public String Layer;
    public String ParentDeptId;
    public String ShortName;
    public String DeptCode;
    public String DeptId;
}
