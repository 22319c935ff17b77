/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.ibm.peoplepages.internal.service.admin.mbean.exception;

import java.io.Serializable;

public class ProfilesAdminMBeanException extends Exception implements
		Serializable {
}
