/*
 * Stand-in for a cross-promotion ad SDK (not rebuilt here): it fetches nothing from its URL, and
 * promotes only the apps that were handed to setApps.
 */
package unnamed;

public class AppInfo {

    public String title;
}
