/*
 * Holds fixed display names of known applications as public string constants, so callers can
 * compare names against them directly.
 */
package jetbrains.jetpass.api;

public class KnownApplicationName {
  public static final String HUB = "Hub";

  public static final String TEAMCITY = "TeamCity";
  public static final String YOUTRACK = "YouTrack";
  public static final String UPSOURCE = "Upsource";

  public static final String VCS_HOSTING = "VCS Hosting";
  public static final String PROJECT_WIZARD = "Project Wizard";
  public static final String DASHBOARD = "Dashboard";
}
