/*
 * Subclass of FileProvider that adds nothing and keeps all inherited behaviour.
 */
package com.zenmetix.cg.zjgzhcg.third.bugly;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
