/*
 * Stand-in for the old support library's android.support.v4.content.FileProvider (support-core-utils is
 * served only as an AAR of the old support library): androidx's FileProvider does the work, under the old
 * name the code imports and the manifest declares.
 */
package android.support.v4.content;

public class FileProvider extends androidx.core.content.FileProvider {
}
