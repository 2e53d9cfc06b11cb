/*
 * Serializable station record with id, code and name as strings.
 */
package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

public class Station implements Serializable {

    public String Id;
    public String Code;
    public String Name;
}
