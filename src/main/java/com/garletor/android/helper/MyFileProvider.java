/*
 * Empty FileProvider subclass that inherits all of its behaviour from the androidx FileProvider.
 */
package com.garletor.android.helper;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
