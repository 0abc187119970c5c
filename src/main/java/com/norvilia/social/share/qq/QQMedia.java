/*
 * Empty serializable type that declares no fields or methods.
 */
package com.norvilia.social.share.qq;

import java.io.Serializable;

public class QQMedia implements Serializable{
}
