/*
 * Static accessors for values kept in two SharedPreferences files. "user_set" holds user choices
 * and first-use hints, which default to true; "code_set" holds version and activation state, which
 * defaults to false or 0. Readers catch ClassCastException from a value stored under another type
 * and return the default. Writers use commit, which writes to storage before returning.
 */
package qunar.platform.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import qunar.platform.app.ServiceBootstrap;

public class SettingsPrefs
{
  /**
   * Default true; DownloadTask installs each finished APK while this holds.
   */
  public static boolean isAutoSetup(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE);
    boolean bool = true;
    try
    {
      bool = localSharedPreferences.getBoolean("auto_setup", true);
      return bool;
    }
    catch (ClassCastException localClassCastException)
    {
      localClassCastException.printStackTrace();
    }
    return true;
  }

  public static void setAutoSetup(Context paramContext, boolean paramBoolean)
  {
    paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE).edit().putBoolean("auto_setup", paramBoolean).commit();
  }

  /**
   * True when nothing is stored; only setHintUpdate changes it.
   */
  public static boolean isHintUpdate(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE);
    boolean bool = true;
    try
    {
      bool = localSharedPreferences.getBoolean("hint_update", true);
      return bool;
    }
    catch (ClassCastException localClassCastException)
    {
      localClassCastException.printStackTrace();
    }
    return true;
  }

  public static void setHintUpdate(Context paramContext, boolean paramBoolean)
  {
    paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE).edit().putBoolean("hint_update", paramBoolean).commit();
  }

  public static boolean isHintNewbie(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE);
    boolean bool = true;
    try
    {
      bool = localSharedPreferences.getBoolean("hint_newbie", true);
      return bool;
    }
    catch (ClassCastException localClassCastException)
    {
      localClassCastException.printStackTrace();
    }
    return true;
  }

  /**
   * No method sets it back to true, so once cleared the newbie hint stays off.
   */
  public static void disableHintNewbie(Context paramContext)
  {
    paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE).edit().putBoolean("hint_newbie", false).commit();
  }

  /**
   * Returns 0 when nothing is stored or the stored value is not an int.
   */
  public static int getMinUpdateVerCode(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("code_set", Context.MODE_PRIVATE);
    int verCode = 0;
    try
    {
      verCode = localSharedPreferences.getInt("minupdate_vercode", 0);
    }
    catch (ClassCastException localClassCastException)
    {
    }
    return verCode;
  }

  public static void setMinUpdateVerCode(Context paramContext, int paramInt)
  {
    paramContext.getSharedPreferences("code_set", Context.MODE_PRIVATE).edit().putInt("minupdate_vercode", paramInt).commit();
  }

  /**
   * False until markClientActive runs; ClientLogger uses it to decide whether to send the first
   * activation event.
   */
  public static boolean isClientActive(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("code_set", Context.MODE_PRIVATE);
    boolean bool = false;
    try
    {
      bool = localSharedPreferences.getBoolean("client_active", false);
    }
    catch (ClassCastException localClassCastException)
    {
    }
    return bool;
  }

  /**
   * Sets client_active, then in a second commit stores the installed versionCode of the named
   * package as client_ver. If the package lookup fails the flag is still set and client_ver keeps
   * its old value.
   */
  public static void markClientActive(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("code_set", Context.MODE_PRIVATE);
    localSharedPreferences.edit().putBoolean("client_active", true).commit();
    try
    {
      int versionCode = paramContext.getPackageManager().getPackageInfo("qunar.platform.kit", 0).versionCode;
      localSharedPreferences.edit().putInt("client_ver", versionCode).commit();
      return;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
  }

  /**
   * True when ServiceBootstrap's version code exceeds the stored client_ver. Example: stored 12
   * and current 13 gives true; a missing value reads as 0, so any positive current code gives
   * true. Any exception gives false.
   */
  public static boolean isUpdateAvailable(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("code_set", Context.MODE_PRIVATE);
    boolean bool = false;
    try
    {
      int currentCode = ServiceBootstrap.getVersionCode();
      int storedCode = localSharedPreferences.getInt("client_ver", 0);
      if (currentCode > storedCode)
        bool = true;
      return bool;
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  /**
   * Stays true once setWocaHinted runs; no method clears it.
   */
  public static boolean isWocaHinted(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("code_set", Context.MODE_PRIVATE);
    boolean bool = false;
    try
    {
      bool = localSharedPreferences.getBoolean("woca_hint", false);
    }
    catch (ClassCastException localClassCastException)
    {
    }
    return bool;
  }

  public static void setWocaHinted(Context paramContext)
  {
    paramContext.getSharedPreferences("code_set", Context.MODE_PRIVATE).edit().putBoolean("woca_hint", true).commit();
  }

  /**
   * Default true, so the first-use state holds until clearFirstUseAppList is called.
   */
  public static boolean isFirstUseAppList(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE);
    boolean bool = true;
    try
    {
      bool = localSharedPreferences.getBoolean("firstUseAppList", true);
      return bool;
    }
    catch (ClassCastException localClassCastException)
    {
      localClassCastException.printStackTrace();
    }
    return true;
  }

  public static void clearFirstUseAppList(Context paramContext)
  {
    paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE).edit().putBoolean("firstUseAppList", false).commit();
  }

  /**
   * Default true until clearFirstUseFolder is called.
   */
  public static boolean isFirstUseFolder(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE);
    boolean bool = true;
    try
    {
      bool = localSharedPreferences.getBoolean("firstUseFolder", true);
      return bool;
    }
    catch (ClassCastException localClassCastException)
    {
      localClassCastException.printStackTrace();
    }
    return true;
  }

  public static void clearFirstUseFolder(Context paramContext)
  {
    paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE).edit().putBoolean("firstUseFolder", false).commit();
  }

  /**
   * Default true until clearFirstSearchResult is called.
   */
  public static boolean isFirstSearchResult(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE);
    boolean bool = true;
    try
    {
      bool = localSharedPreferences.getBoolean("firstSearchResult", true);
      return bool;
    }
    catch (ClassCastException localClassCastException)
    {
      localClassCastException.printStackTrace();
    }
    return true;
  }

  public static void clearFirstSearchResult(Context paramContext)
  {
    paramContext.getSharedPreferences("user_set", Context.MODE_PRIVATE).edit().putBoolean("firstSearchResult", false).commit();
  }
}
