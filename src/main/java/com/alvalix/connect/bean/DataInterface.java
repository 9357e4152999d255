/*
 * Empty marker interface that makes its implementers Java-serializable without adding any methods.
 */
package com.alvalix.connect.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public  interface DataInterface extends Serializable {

}
