/*
 * Launches the editor and the mobile game as external processes and builds their command lines.
 * openEditProj finds the editor executable and adds project, port and optional login flags before
 * starting it on a background thread. openMobileGame turns a JSON argument string into key:value
 * launch arguments and adds a local websocket launch URL and window size. After the game exits, it
 * broadcasts an endingGame message with the game id to all websocket clients. Token records from
 * SqlService decide the login flag and the ssoid argument.
 */
package com.obranex.launcher.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.TomcatPortCustomizer;
import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.websocket.WebSocketServer;
import com.sun.jna.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CmdService {

  private static final Logger log = LoggerFactory.getLogger(CmdService.class);
  private final SqlService sqlService;
  private final TokenServiceImpl tokenServiceImpl;
  private final EnvService envService;

  public CmdService(SqlService sqlService, TokenServiceImpl tokenServiceImpl, EnvService envService) {
    this.sqlService = sqlService;
    this.tokenServiceImpl = tokenServiceImpl;
    this.envService = envService;
  }

  /**
   * 执行命令
   */
  public static int executeCommand(String workingDir, String params) {
    // Windows is detected by "win" in the lower-cased os.name and runs through cmd /c with GBK
    // output decoding; anything else runs through sh -c with UTF-8. params is one shell string, so
    // it may hold several words or shell syntax.
    String os = System.getProperty("os.name");
    ProcessBuilder processBuilder;
    String charSet;
    if (os.toLowerCase().contains("win")) {
      processBuilder = new ProcessBuilder("cmd", "/c", params);
      charSet = "gbk";
    } else {
      processBuilder = new ProcessBuilder("sh", "-c", params);
      charSet = "utf-8";
    }
    // A null or empty working directory falls back to the JVM's current directory.
    if (workingDir == null || workingDir.isEmpty()) {
      workingDir = System.getProperty("user.dir");
    }
    processBuilder.directory(new File(workingDir));
    log.info("current working dir: {}", processBuilder.directory().toString());
    try {
      Process process = processBuilder.start();
      // Only standard output is read, and its lines are discarded.
      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), charSet));
      String line;
      // drain the output so the process does not block
      while ((line = br.readLine()) != null) {
      }
      int exitCode = process.waitFor();
      log.info("exitCode = " + exitCode);
      return exitCode;
    } catch (IOException | InterruptedException e) {
      e.printStackTrace();
      // On an IO failure or interrupt, the exception's hash code is returned in place of an exit
      // code.
      return e.hashCode();
    }
  }

  /**
   * 打开项目
   */
  public void openEditProj(String editPath, String projPath) {
    String exePath = "";
    // The Windows path uses backslash separators; on macOS it is replaced by the app-bundle
    // layout.
    File startParameterFile = new File(editPath, "WindowsNoEditor\\MW\\Content\\StartParameter\\parameter.json");
    if (Platform.isMac())
      startParameterFile = new File(editPath, "MacNoEditor/MW.app/Contents/UE4/MW/Content/StartParameter/parameter.json");
    // When the parameter file exists, its START_PATH value, resolved against editPath, names the
    // executable; otherwise a fixed Windows executable name is used.
    if (startParameterFile.exists()) {
      String str = readFile(startParameterFile.getAbsolutePath());
      JSONObject startParam = JSONObject.parseObject(str);

      File exeFile = new File(editPath, (String) startParam.get("START_PATH"));
      exePath = exeFile.getAbsolutePath();
    } else {
      exePath = new File(editPath, "WindowsNoEditor\\口袋方舟编辑器.exe").getAbsolutePath();
    }
    // On macOS the executable is always this fixed binary, whatever the parameter file named.
    if (Platform.isMac()) {
      exePath = new File(editPath, "MacNoEditor/MW.app/Contents/MacOS/MW").getAbsolutePath();
    }
    String projectDirPathArg = String.format("-ProjectPath=%s", projPath);
    File exeF = new File(exePath);
    // The executable's directory later becomes the prefix that commandLine puts on the bare
    // executable name.
    String workingDir = exeF.getParent();
    int portNum = TomcatPortCustomizer.PORT;
    String portNumArg = String.format("-ServicePort=%s", portNum);
    List<String> params = new ArrayList<>();
    params.add(exeF.getName());
    params.add("../../../MW/MW.uproject");
    params.add("-bislauncher");
    params.add(projectDirPathArg);
    params.add("-NoLoadingScreen");
    params.add("-RunType=1");
    params.add("-MultWin");
    params.add("-P12");
    params.add(portNumArg);
    // The login flag is added only when getP12TokenRes reports a usable token.
    boolean isP12Login = getP12TokenRes();
    if (isP12Login) params.add("-P12Login");
    params.add("-featureleveles31");
    log.info("start editor params {}", String.join(" ", params));
    // This overload starts the editor on its own thread and sends no endingGame message when it
    // exits.
    newThreadExecuteCommand(workingDir, params);
  }

  public boolean getP12TokenRes() {
    // Returns true only when the distribution is not "domestic", a universal token record exists,
    // and the p12 token record exists with a non-empty token.
    if ("domestic".equals(envService.getDistribution())) {
        return false;
    }
    TokenInfo uToken = sqlService.getTokenInfo("universal");
    if (uToken == null) {
        return false;
    }

    TokenInfo p12Token = sqlService.getTokenInfo("p12");
    if (p12Token == null) {
        return false;
    }
    return !StringUtils.isEmpty(p12Token.token);
  }

  public String getOpenServiceCmd() {
    // new File("").getAbsolutePath() gives the process's working directory; with /opt/app this
    // returns -open_service="/opt/app/jre/bin/java -jar /opt/app/server.jar".
    File f = new File("");
    String rootPath = f.getAbsolutePath();
    File javaExecutable = new File(rootPath, "jre/bin/java");
    String jreFPath = javaExecutable.getAbsolutePath();
    File serverF = new File(rootPath, "server.jar");
    String serverFPath = serverF.getAbsolutePath();

    return String.format("-open_service=\"%s -jar %s\"", jreFPath, serverFPath);
  }

  /**
   * 打开移动游戏
   */
  public Boolean openMobileGame(String rootPath, String dataStr) {
    log.info("openMobileGame() rootPath: {}", rootPath);
    log.info("openMobileGame() dataStr: {}", dataStr);
    JSONObject argsMap = JSON.parseObject(dataStr);
    // A missing isHorizontal counts as false, which later selects the 505x900 portrait window.
    Boolean isHorizontal = Optional.ofNullable(argsMap.getBoolean("isHorizontal")).orElse(false);
    log.info("openMobileGame() isHorizontal: {}", isHorizontal);
    // startArgs also saves the raw arguments through SqlService, and it yields an empty list if
    // anything in it throws.
    List<String> args = startArgs(argsMap);
    File exeF = new File(rootPath, "WindowsNoEditor\\MetaWorldMobile.exe");
    // On macOS the Debug build is preferred and the regular app bundle is used only when the Debug
    // binary is absent.
    if (Platform.isMac()) {
      exeF = new File(rootPath, "MacNoEditor/MetaWorldMobile-Mac-Debug.app/Contents/MacOS/MetaWorldMobile-Mac-Debug");
      if (!exeF.exists()) {
        exeF = new File(rootPath, "MacNoEditor/MetaWorldMobile.app/Contents/MacOS/MetaWorldMobile");
      }
    }
    String workingDir = exeF.getParent();

    // The game id sent in the endingGame message is MgsGameId, read by parsing the raw string a
    // second time.
    String gameId = getGameId(dataStr);

    log.info("args: {}", String.join(" ", args));
    // An empty argument list means building it failed, so nothing is launched and false is
    // returned.
    if (args.isEmpty()) return false;
    List<String> params = new ArrayList<>();
    params.add(exeF.getName());
    params.addAll(args);
    // The game is pointed at this server's own websocket endpoint on the port held by
    // TomcatPortCustomizer.
    params.add(String.format("launchurl:ws://127.0.0.1:%d/communication/game", TomcatPortCustomizer.PORT));
    params.add("-NoLoadingScreen");
    params.add("-ansimalloc");
    params.add("-featureleveles31");
    // Fixed resolution flags are added only in portrait mode; horizontal launches leave the size
    // to the game.
    if (!isHorizontal) {
      params.add("-ResX=505");
      params.add("-ResY=900");
    }
    log.info("start mobile params {}", String.join(" ", params));
    newThreadExecuteCommand(workingDir, params, gameId);
    return true;
  }

  public String processStartArgsMap(JSONObject map) {
    // Joins the same arguments with spaces; this also persists the map through startArgs.
    return String.join(" ", startArgs(map));
  }

  private List<String> startArgs(JSONObject map) {
    try {
      String gameId = map.getString("gameid");
      String gameVersion = map.getString("gameversion");
      String roomUrl = map.getString("roomurl");
      String avatarUrl = map.getString("avatarurl");
      String userId = map.getString("userid");
      String mgsGameId = map.getString("MgsGameId");
      try {
        // A failure to save the arguments is only logged, so the launch can still go ahead.
        sqlService.saveOrUpdateGamesArgs(userId, mgsGameId, map.toString());
      } catch (Exception e) {
        log.info(e.getMessage());
      }

      String nickName = map.getString("nickname");
      String openCode = map.getString("opencode");
      String uuid = map.getString("uuid");
      // A missing gametype becomes 0.
      int gameType = Optional.ofNullable(map.getInteger("gametype")).orElse(0);
      String environment = map.getString("environment");
      String pathId = map.getString("PathId");
      Object genderObj = map.get("gender");
      // A missing gender becomes 1; the cast needs an Integer value, and anything else throws into
      // the outer catch, which yields an empty list.
      int gender = genderObj == null ? 1 : (int) genderObj;
      String authorization = map.getString("Authorization");

      int enableMgs=0;
      // A missing enableMgs stays 0.
      if (map.getInteger("enableMgs")!=null) {
        enableMgs = map.getInteger("enableMgs");
      }
      // The stored sso_id is used first; if its value is null, the id is fetched with the
      // universal token, or left empty when there is no such token.
      String ssoId = sqlService.getOneTrackBodyData("sso_id").value;
      if (ssoId == null) {
        log.info("sso_id is null");
        TokenInfo uToken = sqlService.getTokenInfo("universal");
        if (uToken == null) {
          ssoId = "";
        } else {
          JSONObject ssoIdObject = tokenServiceImpl.getSSOId(uToken.token);
          ssoId = ssoIdObject.getString("data");
        }
      }
      String roomIdFromCp = map.getString("roomidfromcp");


      // Arguments keep this fixed order, and a missing string value is concatenated as the literal
      // text null, as in "roomurl:null".
      List<String> args = new ArrayList<>();
      args.add("mwruntime:?com.socialplay.pge");
      args.add("gameid:" + gameId);
      args.add("gameversion:" + gameVersion);
      args.add("roomurl:" + roomUrl);
      args.add("avatarurl:" + avatarUrl);
      args.add("userid:" + userId);
      args.add("nickname:" + nickName);
      args.add("opencode:" + openCode);
      args.add("uuid:" + uuid);
      args.add("gametype:" + gameType);
      args.add("environment:" + environment);
      args.add("PathId:" + pathId);
      args.add("gender:" + gender);
      args.add("Authorization:" + authorization);
      args.add("MgsGameId:" + mgsGameId);
      args.add("enableMgs:" + enableMgs);
      args.add("ssoid:" + ssoId);
      // roomidfromcp is the only optional argument and is added only when present.
      if (roomIdFromCp != null) {
        args.add("roomidfromcp:" + roomIdFromCp);
      }
      return args;
    } catch (Throwable e) {
      log.error("processStartArgsMap() err: ", e);
    }
    return new ArrayList<>();
  }

  public static String getGameId(String args) {
    JSONObject object = JSONObject.parseObject(args);
    return object.getString("MgsGameId");
  }

  public void newThreadExecuteCommand(String cmd, String gameId, boolean isPrint) {
    // Runs the single-string command through CmdTools. After the process exits, whatever its exit
    // code, the thread broadcasts endingGame with the game id.
    Thread thread = new Thread(() -> {
      CmdTools.call(cmd, isPrint);
      JSONObject response = new JSONObject();
      JSONObject data = new JSONObject();
      data.put("gameId", gameId);
      response.put("action", "endingGame");
      response.put("data", data);
      log.info("sendMessage: {}", JSONObject.toJSONString(response));
      WebSocketServer.sendAllMessage(JSONObject.toJSONString(response));
    });
    thread.start();
  }

  public void newThreadExecuteCommand(String workingDir, String params, String gameId) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Runs through the shell-based executeCommand in the given directory, then broadcasts
        // endingGame once the process has finished.
        executeCommand(workingDir, params);
        JSONObject response = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("gameId", gameId);
        response.put("action", "endingGame");
        response.put("data", data);
        log.info("sendMessage: {}", JSONObject.toJSONString(response));
        WebSocketServer.sendAllMessage(JSONObject.toJSONString(response));
      }
    });
    thread.start();
  }

  public static void newThreadExecuteCommand(String workingDir, String params) {
    // workingDir and params are joined into one string that Runtime.exec splits on whitespace; the
    // process directory itself is not set.
    Thread thread = new Thread(() -> CmdTools.call(workingDir + "/" + params, false));
    thread.start();
  }

  private static void newThreadExecuteCommand(String workingDir, List<String> params) {
    String[] cmd = commandLine(workingDir, params);
    // Starts the process and sends no message when it ends.
    Thread thread = new Thread(() -> CmdTools.call(cmd, false));
    thread.start();
  }

  private void newThreadExecuteCommand(String workingDir, List<String> params, String gameId) {
    String[] cmd = commandLine(workingDir, params);
    // Used for mobile games: waits for the process on its own thread, then tells all websocket
    // clients the game ended.
    Thread thread = new Thread(() -> {
      CmdTools.call(cmd, false);
      JSONObject response = new JSONObject();
      JSONObject data = new JSONObject();
      data.put("gameId", gameId);
      response.put("action", "endingGame");
      response.put("data", data);
      log.info("sendMessage: {}", JSONObject.toJSONString(response));
      WebSocketServer.sendAllMessage(JSONObject.toJSONString(response));
    });
    thread.start();
  }

  private static String[] commandLine(String workingDir, List<String> params) {
    // The first element must be the executable name; for example "C:\g\WindowsNoEditor" with
    // ["MetaWorldMobile.exe","-x"] gives ["C:\g\WindowsNoEditor/MetaWorldMobile.exe","-x"]. An
    // empty list would throw here.
    String[] cmd = params.toArray(new String[0]);
    cmd[0] = workingDir + "/" + cmd[0];
    return cmd;
  }


  public int executeCommand(String params) {
    // A null directory makes the static form use the JVM's current directory.
    return executeCommand(null, params);
  }

  public static String readFile(String path) {
    // Lines are appended with no separator between them, and a missing file or any read error
    // yields an empty string.
    File file = new File(path);
    if (file.exists()) {
      try {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          stringBuilder.append(line);
        }
        reader.close();
        return stringBuilder.toString();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return "";
  }

}
