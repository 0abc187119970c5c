/*
 * Empty base type that makes each subclass Serializable.
 */
package com.norvilia.withme.model;

import java.io.Serializable;

public class GsonBean implements Serializable{
}
