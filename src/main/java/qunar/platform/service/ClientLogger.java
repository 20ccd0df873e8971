/*
 * Records client usage events as JSON strings in a local store and sends them to a log server in
 * batches. Each report method builds one JSON object with a "name" field and passes it to saveLog,
 * which stores the string and then calls uploadIfDue. An upload starts only when none is in flight
 * and the store needs flushing, the caller forces it, or six hours have passed. buildLogPayload
 * then adds each record's time and wraps the records with device info. The reply arrives in
 * onData, which frees the uploader and clears the store's marked records only when bytes came
 * back.
 */
package qunar.platform.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qunar.platform.app.ByteCallback;
import qunar.platform.app.ByteListenerHub;
import qunar.platform.app.DeviceInfo;
import qunar.platform.app.ServiceBootstrap;
import qunar.platform.kit.StartMode;

public class ClientLogger
  implements ByteCallback
{
  /**
   * Lazily created singleton, so every caller shares one store, one upload timer and one in-flight
   * upload.
   */
  private static ClientLogger instance = null;
  /**
   * ServiceBootstrap.context is read once, when the singleton is constructed.
   */
  private StaticsDbHelper logStore = new StaticsDbHelper(ServiceBootstrap.context);
  /**
   * Millis when the last upload started; 0 means none yet, so the first saveLog after creation
   * meets the six-hour rule.
   */
  private long lastUploadTime = 0L;
  /**
   * Non-null while an upload is in flight, which stops a second upload from starting before onData
   * runs.
   */
  private ByteListenerHub uploader;

  public static synchronized ClientLogger getInstance()
  {
    if (instance == null)
      instance = new ClientLogger();
    return instance;
  }

  public void reportUseTime(long paramLong)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("name", "client_usetime");
      localJSONObject.put("usetime", paramLong);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    // Use-time events never force an upload; they wait for the store's flush signal or the
    // six-hour interval.
    saveLog(localJSONObject, false);
  }

  /**
   * Picks one of three events: a first-run activation (update "0"), an activation after the
   * version code rose above the stored one (update "1"), or an ordinary start tagged by launch
   * mode. Both activation branches call markClientActive, which also stores the current version
   * code, so later calls with the same version take the start branch. Only activations force an
   * upload.
   */
  public void reportStart(StartMode paramStartMode)
  {
    JSONObject localJSONObject = new JSONObject();
    if (!SettingsPrefs.isClientActive(ServiceBootstrap.context))
    {
      SettingsPrefs.markClientActive(ServiceBootstrap.context);
      try
      {
        localJSONObject.put("name", "active");
        localJSONObject.put("update", "0");
        localJSONObject.put("curver", ServiceBootstrap.getVersionName());
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      saveLog(localJSONObject, true);
    }
    else if (SettingsPrefs.isUpdateAvailable(ServiceBootstrap.context))
    {
      SettingsPrefs.markClientActive(ServiceBootstrap.context);
      try
      {
        localJSONObject.put("name", "active");
        localJSONObject.put("update", "1");
        localJSONObject.put("curver", ServiceBootstrap.getVersionName());
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      saveLog(localJSONObject, true);
    }
    else
    {
      try
      {
        if (paramStartMode == StartMode.Start_Start)
        {
          localJSONObject.put("name", "start");
          localJSONObject.put("type", "main");
        }
        else if (paramStartMode == StartMode.Start_Notify)
        {
          localJSONObject.put("name", "start");
          localJSONObject.put("type", "notify");
        }
        else if (paramStartMode == StartMode.Start_Shortcut)
        {
          localJSONObject.put("name", "start");
          localJSONObject.put("type", "shortcut");
        }
        else
        {
          localJSONObject.put("name", "start");
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      saveLog(localJSONObject, false);
    }
  }

  public void reportLampca()
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("name", "lampca");
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    saveLog(localJSONObject, false);
  }

  public void reportViewChange(String paramFrom, String paramTo)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("name", "view_change");
      localJSONObject.put("actionfrom", paramFrom);
      localJSONObject.put("to", paramTo);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    saveLog(localJSONObject, false);
  }

  public void reportSearchResultTabChange(String paramLocation, int paramFromIndex, int paramToIndex)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("name", "search_result_tab_change");
      localJSONObject.put("location", paramLocation);
      localJSONObject.put("index", paramToIndex);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    saveLog(localJSONObject, false);
  }

  public void reportDxTabChange(int paramInt)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("name", "dx_tab_change");
      localJSONObject.put("index", paramInt);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    saveLog(localJSONObject, false);
  }

  public void reportWebviewButtonClick(String paramLocation, String paramPackage, int paramIndex)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("name", "webview_button_click");
      localJSONObject.put("location", paramLocation);
      localJSONObject.put("package", paramPackage);
      localJSONObject.put("index", paramIndex);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    saveLog(localJSONObject, false);
  }

  /**
   * Detaching and nulling the uploader first lets the next saveLog start a new upload. A null
   * reply skips clearMarked, so the records stay in the store.
   */
  @Override
  public void onData(byte[] paramArrayOfByte)
  {
    if (this.uploader != null)
    {
      this.uploader.removeListener(this);
      this.uploader = null;
    }
    if (paramArrayOfByte != null)
      this.logStore.clearMarked();
  }

  void uploadIfDue(boolean paramBoolean)
  {
    // an upload is also forced once six hours have passed since the last one
    boolean force = System.currentTimeMillis() - this.lastUploadTime >= 21600000L ? true : paramBoolean;
    // The null check allows at most one upload at a time; events saved meanwhile stay in the store
    // for a later batch.
    if ((this.logStore.needsFlush() || force) && this.uploader == null)
    {
      // Taken when the upload starts, not when it succeeds, so a failed upload still restarts the
      // six-hour interval.
      this.lastUploadTime = System.currentTimeMillis();
      this.uploader = new ByteListenerHub();
      this.uploader.addListener(this);
      String str = buildLogPayload();
      byte[] arrayOfByte = null;
      try
      {
        arrayOfByte = str.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        localUnsupportedEncodingException.printStackTrace();
      }
      this.uploader.sendTo("http://client.appstore.example/app/log", arrayOfByte);
    }
  }

  /**
   * The record is inserted before the upload check, so a new event is already in the store when
   * buildLogPayload reads it.
   */
  public void saveLog(JSONObject paramJSONObject, boolean paramBoolean)
  {
    String str = paramJSONObject.toString();
    this.logStore.insertRecord(str);
    uploadIfDue(paramBoolean);
  }

  /**
   * Example: stored {"name":"lampca"} and {"name":"start"} become {"ua":{device
   * fields},"logs":[{"name":"lampca","time":t1},{"name":"start","time":t2}]}. A record whose
   * content is not valid JSON is skipped and does not abort the batch.
   */
  private String buildLogPayload()
  {
    ArrayList localArrayList = this.logStore.queryRecords(true);
    JSONArray localJSONArray = new JSONArray();
    Iterator localIterator = localArrayList.iterator();
    while (localIterator.hasNext())
    {
      LogEntry localLogEntry = (LogEntry)localIterator.next();
      try
      {
        JSONObject entryJson = new JSONObject(localLogEntry.content);
        entryJson.put("time", localLogEntry.time);
        localJSONArray.put(entryJson);
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
    JSONObject payloadJson = new JSONObject();
    JSONObject deviceJson = DeviceInfo.toJson(ServiceBootstrap.context);
    try
    {
      payloadJson.put("ua", deviceJson);
      payloadJson.put("logs", localJSONArray);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return payloadJson.toString();
  }
}
