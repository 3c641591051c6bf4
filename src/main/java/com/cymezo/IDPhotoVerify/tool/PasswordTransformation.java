package com.cymezo.IDPhotoVerify.tool;

import android.text.method.PasswordTransformationMethod;

/**
 * Shows a code field's characters as dots, like a password field.
 */
public class PasswordTransformation extends PasswordTransformationMethod {
}
