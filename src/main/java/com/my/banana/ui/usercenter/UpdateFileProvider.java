/*
 * Subclasses FileProvider unchanged, giving the app its own distinct provider class.
 */
package com.my.banana.ui.usercenter;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
