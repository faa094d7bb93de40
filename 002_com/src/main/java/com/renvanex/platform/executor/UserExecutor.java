/*
 * Routes named string commands from the game to MDK SDK calls, and turns each SDK reply into a
 * numeric action code, plus an optional JSON or plain string, sent through the inherited listener.
 * isSupportFunction claims the command names this class handles, and the two callFunction
 * overloads dispatch on them; the array form reads positional arguments from the caller.
 * Asynchronous replies arrive in HttpCallBack fields or in small helper classes that carry the
 * command name, so replies that share a code can be told apart. init must run before any share
 * command, since it loads the scheme that every share call passes on.
 */
package com.renvanex.platform.executor;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.UserInterface;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.MDKRank;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKZodiacType;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户接口的执行类，继承自 UserInterface，根据方法名执行不同的操作
 */
@SuppressWarnings("unused")
public class UserExecutor extends UserInterface {

    /**
     * Passed unchanged as the callback id argument of every share call, together with Scheme and
     * summ.
     */
    public static final String CallBackId = "U123";
    private static final String FUNCTION_SHARE_TO_GROUP = "share_to_group";//群聊分享
    private static final String FUNCTION_SHARE_TO_FEED = "share_to_feed";//说说分享
    private static final String FUNCTION_SHARE_TO_FRIEND = "share_to_friend";
    private static final String FUNCTION_SHARE_TO_PLAYER = "share_to_player";
    private static final String FUNCTION_SHARE_TO_GZONE = "share_to_gzone";
    private static final String FUNCTION_NEARBY_RANK = "nearby_rank";
    private static final String FUNCTION_AREA_RANK = "area_rank";
    private static final String FUNCTION_WORLE_RANK = "world_rank";
    private static final String FUNCTION_FRIEND_RANK = "friend_rank";
    private static final String FUNCTION_GET_SCORE = "get_score";
    private static final String FUNCTION_NEARBY_PLAYER_LIST = "nearby_player_list";//附近玩家列表
    private static final String FUNCTION_FRIEND_LIST = "friend_list";//好友列表
    private static final String FUNCTION_NEARBY_USER_LIST = "nearby_user_list";//附近用户列表
    private static final String FUNCTION_APPLY_FRIENDS = "apply_friends";//申请加好友
    private static final String FUNCTION_GROUP_INFO = "group_info";//获取群信息
    private static final String FUNCTION_GROUP_LIST = "group_list";//获取群列表
    private static final String FUNCTION_GET_USER_LIST = "user_list";//获取用户列表
    private static final String FUNCTION_GET_PERSONAL_INFO = "personal_info";//获取个人信息
    private static final String FUNCTION_GET_USER_INFO = "user_info";//获取用户信息
    private static final String FUNCTION_SHARE_TO_UI = "share_to_ui";//显示默认分享界面；
    private static final String FUNCTION_FEEDBACK = "feedback";//反馈页
    private static final String FUNCTION_USER_PROFILE = "user_profile";//用户页
    private static final String FUNCITON_GET_GROUP_PROFILE = "group_profile";//群落页
    private static final String FUNCITON_BIND_AUTH = "bind_auth";//绑定第三方游戏

    /**
     * Overwritten on each thirdLogin call, replacing any earlier listener; being static, it is
     * reachable from other classes without an instance of this executor.
     */
    public static PlatformSdkListener mListener;

    /**
     * Always null, since it is final and initialised to null; every share call passes it as its
     * last argument.
     */
    public static final String summ = null;
    /**
     * Assigned only by init from the "scheme" property, so share commands issued before init pass
     * null here; being static, the latest init call wins across instances.
     */
    public static String Scheme;

    /**
     * Performs the base setup, then caches the scheme property used by all share commands.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        Scheme = PlatformSdk.getPropertie("scheme");
    }

    /**
     * Stores the listener before starting SdkActivity with business set to 0, so the listener is
     * already in place when that activity runs; this method itself returns no login result.
     */
    @Override
    public void thirdLogin(PlatformSdkListener listener) {
        mListener = listener;
        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("business", 0);
        activity.startActivity(intent);
    }

    /**
     * Returns the public userId field as is; this class only reads it, so it stays null until
     * other code assigns it.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    public String userId;

    /**
     * Returns true for every command name this class dispatches itself and asks the base class
     * only about other names. For example, "feedback" makes otherFunction false, so the method returns
     * true without calling super, while "pay" leaves otherFunction true and the answer comes from
     * super.isSupportFunction. A null function also reaches super, because each equals call is
     * made on a constant.
     */
    @Override
    public boolean isSupportFunction(String function) {
        // 不在下列方法中时才交给父类判断
        boolean otherFunction = !"logout".equals(function) // 登出
                && !"submitData".equals(function) // 提交数据
                && !"enterPlatform".equals(function)
                && !FUNCTION_FEEDBACK.equals(function)
                && !FUNCTION_USER_PROFILE.equals(function)
                && !FUNCTION_GET_PERSONAL_INFO.equals(function) // 获取用户个人信息
                && !FUNCTION_GET_USER_INFO.equals(function) // 获取用户信息
                && !FUNCTION_GET_USER_LIST.equals(function) // 获取用户列表
                && !FUNCTION_SHARE_TO_GROUP.equals(function)
                && !FUNCTION_SHARE_TO_FEED.equals(function)
                && !FUNCTION_SHARE_TO_FRIEND.equals(function)
                && !FUNCTION_SHARE_TO_PLAYER.equals(function)
                && !FUNCTION_SHARE_TO_GZONE.equals(function)
                && !FUNCTION_SHARE_TO_UI.equals(function)
                && !FUNCTION_NEARBY_RANK.equals(function)
                && !FUNCTION_AREA_RANK.equals(function)
                && !FUNCTION_WORLE_RANK.equals(function)
                && !FUNCTION_FRIEND_RANK.equals(function)
                && !FUNCTION_GET_SCORE.equals(function)
                && !FUNCTION_NEARBY_PLAYER_LIST.equals(function)
                && !FUNCTION_FRIEND_LIST.equals(function)
                && !FUNCTION_NEARBY_USER_LIST.equals(function)
                && !FUNCTION_APPLY_FRIENDS.equals(function)
                && !FUNCTION_GROUP_INFO.equals(function)
                && !FUNCTION_GROUP_LIST.equals(function)
                && !FUNCITON_GET_GROUP_PROFILE.equals(function) // 跳转群落页面
                && !FUNCITON_BIND_AUTH.equals(function); // 绑定第三方游戏

        // otherFunction means the name is not one of this class's commands, so the true branch is the
        // fallback to the base class.
        if (otherFunction) {
            return super.isSupportFunction(function);
        } else {
            return true;
        }
    }

    /**
     * Handles commands that take no arguments, after letting the base class see the call; names
     * matching no branch get only the base call.
     */
    @Override
    public void callFunction(String function) {
        super.callFunction(function);
        if ("logout".equals(function)) {
            // 登出
            MDKMomo.defaultMDKMomo().logout();
            // Uses the listener from UserInterface.getListener() rather than the inherited
            // listener field, reporting code 107 with no data as soon as the SDK logout call
            // returns.
            UserInterface.getListener().onCallBack(107, null);
        }
        else if ("enterPlatform".equals(function)) {
            // Opens the SDK's personal center screen on top of the current activity.
            Intent it = new MDKLaunch().getPersionalCenterActivityIntet(activity);
            activity.startActivity(it);
        }
        else if (FUNCTION_FEEDBACK.equals(function)) {
            Intent intent = new MDKOperate().getFeedbackActivityIntent(activity);
            activity.startActivity(intent);
        }
        else if (FUNCTION_GET_PERSONAL_INFO.equals(function)) {
            try {
                // The result arrives later in persionalCallBack; an MDKException thrown while
                // starting the request is reported with the fail code at once.
                new MDKInfo().getPersonalInfo(activity, persionalCallBack);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_PERSONAL_INFO_FAIL, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (FUNCTION_GROUP_LIST.equals(function)) {
            try {
                // Same pattern as the personal info request, with the reply going to
                // groupListCallBack.
                new MDKInfo().getGroupList(activity, groupListCallBack);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GROUP_LIST_FAIL, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (FUNCITON_BIND_AUTH.equals(function)) {
            // Reuses SdkActivity with business 1; this method reports no outcome itself.
            Intent intent = new Intent(activity, SdkActivity.class);
            intent.putExtra("business", 1);
            activity.startActivity(intent);
        }

    }

    /**
     * Handles commands with positional string arguments, again after the base call. Each branch
     * indexes strings directly, so the caller must supply at least as many elements as the highest
     * index that branch reads, and numeric slots must parse as int.
     */
    @Override
    public void callFunction(String function, String[] strings) {
        super.callFunction(function, strings);
        if ("submitData".equals(function)) {
            // 提交数据
            try {
                // Builds the player record in a fixed slot order: strings[0] role id, [1] role
                // name, [2] role level, [3] zone id, [4] zone name, [5] user id, so six elements
                // are needed. For {"r1","Hero","12","3","Zone 3","u9"} the JSON gets _id "u9" and
                // roleLevel "12", while balance, vip and partyName always carry the fixed values
                // below.
                JSONObject jsonInfo = new JSONObject();
                jsonInfo.put("_id", strings[5]); // 用户ID
                jsonInfo.put("roleId", strings[0]); // 角色ID
                jsonInfo.put("roleName", strings[1]); // 角色名字
                jsonInfo.put("roleLevel", strings[2]);// 角色等级
                jsonInfo.put("zoneId", strings[3]); // 区服ID
                jsonInfo.put("zoneName", strings[4]); // 区服名称
                jsonInfo.put("balance", "0");
                jsonInfo.put("vip", "1");
                jsonInfo.put("partyName", "无帮派");
                MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(jsonInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (FUNCTION_USER_PROFILE.equals(function)) {
            try {
                // strings[0] is the user id whose profile screen is opened.
                Intent intent = new MDKLaunch().getUserProfileActivityIntent(strings[0], activity);
                activity.startActivity(intent);
            } catch (MDKException e) {
                e.printStackTrace();
            }
        }
        else if (FUNCTION_GET_USER_INFO.equals(function)) {
            try {
                new MDKInfo().getUserInfo(activity, userCallBack, strings[0]);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_USER_INFO_FIAL, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (FUNCTION_GET_USER_LIST.equals(function)) {
            try {
                // The whole strings array goes to the SDK; ListMDKUserHelper tags the reply with
                // "user_list" so the game can tell it from other list results sharing codes 503 to
                // 505.
                new MDKInfo().getUserList(activity, new ListMDKUserHelper(FUNCTION_GET_USER_LIST), strings);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_LIST_FAIL, FUNCTION_GET_USER_LIST);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_SHARE_TO_GROUP.equals(function)) {
            try {
                // strings[0] and strings[1] go first, followed by the cached Scheme, the constant
                // callback id and the null summ; ShareHelper reports under the command name.
                new MDKOperate().shareToGroup(activity, new ShareHelper(FUNCTION_SHARE_TO_GROUP), strings[0],
                        strings[1], Scheme, CallBackId, summ);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_SHARE_FAIL, FUNCTION_SHARE_TO_GROUP);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_SHARE_TO_FEED.equals(function)) {
            try {
                // strings[1] is wrapped as a File path here, unlike the group share, which passes
                // it as text.
                new MDKOperate().shareToFeed(activity, new ShareHelper(FUNCTION_SHARE_TO_FEED), strings[0], new File(
                        strings[1]), Scheme, CallBackId, summ);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_SHARE_FAIL, FUNCTION_SHARE_TO_FEED);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_SHARE_TO_FRIEND.equals(function)) {
            try {
                new MDKOperate().shareToFriend(activity, new ShareHelper(FUNCTION_SHARE_TO_FRIEND), strings[0],
                        strings[1], Scheme, CallBackId, summ);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_SHARE_FAIL, FUNCTION_SHARE_TO_FRIEND);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_SHARE_TO_PLAYER.equals(function)) {
            try {
                new MDKOperate().shareToPlayer(activity, new ShareHelper(FUNCTION_SHARE_TO_PLAYER), strings[0],
                        strings[1], Scheme, CallBackId, summ);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_SHARE_FAIL, FUNCTION_SHARE_TO_PLAYER);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_SHARE_TO_GZONE.equals(function)) {
            try {
                // Needs three elements: two strings and a file path in strings[2].
                new MDKOperate().shareToGZone(activity, new ShareHelper(FUNCTION_SHARE_TO_GZONE), strings[0],
                        strings[1], new File(strings[2]), Scheme, CallBackId, summ);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_SHARE_FAIL, FUNCTION_SHARE_TO_GZONE);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_SHARE_TO_UI.equals(function)) {
            // Forwards type, content and imageUrl from slots 0 to 2 to SdkActivity with business
            // 2; any result comes back through that activity, not through this method.
            Intent intent = new Intent(activity, SdkActivity.class);
            intent.putExtra("business", 2);
            intent.putExtra("type", strings[0]);
            intent.putExtra("content", strings[1]);
            intent.putExtra("imageUrl", strings[2]);
            activity.startActivity(intent);
        }
        else if (FUNCTION_NEARBY_RANK.equals(function)) {
            try {
                // Slots 0 and 2 parse as int, and slot 1 becomes a boolean that is true only for
                // the exact text "0". For {"10","0","20"} the SDK gets 10, true, 20;
                // {"10","1","20"} gives 10, false, 20. A non-numeric slot throws
                // NumberFormatException, which propagates out of callFunction because only
                // MDKException is caught.
                new MDKRank().getNearbyRankList(activity, new ListMDKRankHelper(FUNCTION_NEARBY_RANK),
                        Integer.parseInt(strings[0]), strings[1].equals("0"), Integer.parseInt(strings[2]));
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_LIST_FAIL, FUNCTION_NEARBY_RANK);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_AREA_RANK.equals(function)) {
            try {
                new MDKRank().getAreaRankList(activity, new ListMDKRankHelper(FUNCTION_AREA_RANK),
                        Integer.parseInt(strings[0]), strings[1].equals("0"), Integer.parseInt(strings[2]));
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_LIST_FAIL, FUNCTION_AREA_RANK);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_WORLE_RANK.equals(function)) {
            try {
                // World and friend ranks take just two int slots, with no boolean.
                new MDKRank().getWorldRankList(activity, new ListMDKRankHelper(FUNCTION_WORLE_RANK),
                        Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_LIST_FAIL, FUNCTION_WORLE_RANK);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_FRIEND_RANK.equals(function)) {
            try {
                new MDKRank().getFriendRankList(activity, new ListMDKRankHelper(FUNCTION_FRIEND_RANK),
                        Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_LIST_FAIL, FUNCTION_FRIEND_RANK);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_GET_SCORE.equals(function)) {
            try {
                // Requests scores for the current SDK user, passing the whole strings array
                // unchanged; the reply arrives as a map in scoreListWithUserIDCallBack.
                new MDKRank().getScoreListWithUserID(activity, scoreListWithUserIDCallBack, MDKMomo
                        .defaultMDKMomo().getCurrentUserId(), strings);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_SCORE_FAIL, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (FUNCTION_NEARBY_PLAYER_LIST.equals(function)) {
            try {
                // Slot 0 goes to MDKSexType.getSexType as text, slot 1 to MDKTimeType.getTimeType
                // as an int, slot 2 is true only for "0", and slots 3 and 4 parse as int, so five
                // elements are required.
                new MDKInfo().getNearbyPlayerList(activity, new ListMDKUserHelper(FUNCTION_NEARBY_PLAYER_LIST),
                        MDKSexType.getSexType(strings[0]), MDKTimeType.getTimeType(Integer.parseInt(strings[1])),
                        strings[2].equals("0"), Integer.parseInt(strings[3]), Integer.parseInt(strings[4]));
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_LIST_FAIL, FUNCTION_NEARBY_PLAYER_LIST);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_FRIEND_LIST.equals(function)) {
            try {
                // Slot 0 is parsed as an int and mapped through MDKAuthType.getAuthType.
                new MDKInfo().getFriendList(activity, new ListMDKUserHelper(FUNCTION_FRIEND_LIST),
                        MDKAuthType.getAuthType(Integer.parseInt(strings[0])));
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GET_LIST_FAIL, FUNCTION_FRIEND_LIST);
                e.printStackTrace();
            }
        }
        else if (FUNCTION_NEARBY_USER_LIST.equals(function)) {
            try {
                // Needs eight elements: slot 0 is the sex text, slots 1 to 6 are ints passed in
                // order, and slot 7 is true only for "0". Zodiac and constellation are always sent
                // as the unknown constants, so the caller has no slot for them.
                new MDKInfo().getNearbyUserList(activity, nearbyUserListCallBack, MDKSexType.getSexType(strings[0]),
                        MDKZodiacType.MDKZodiacTypeUnkonw, MDKConstellationType.UNKONW, Integer.parseInt(strings[1]),
                        Integer.parseInt(strings[2]), Integer.parseInt(strings[3]), Integer.parseInt(strings[4]),
                        Integer.parseInt(strings[5]), Integer.parseInt(strings[6]), strings[7].equals("0"));
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_NEARBY_USER_LIST_FAIL, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (FUNCTION_APPLY_FRIENDS.equals(function)) {
            try {
                // The two slots go to the SDK in order, and the outcome is reported through
                // applyBeFriendsCallBack with codes 509 to 511.
                new MDKOperate().applyBeFriends(activity, applyBeFriendsCallBack, strings[0], strings[1]);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_APPLY_FRIENDS_FAIL, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (FUNCTION_GROUP_INFO.equals(function)) {
            try {
                // strings[0] names the group; the reply is converted in groupCallBack.
                new MDKInfo().getGroupInfo(activity, groupCallBack, strings[0]);
            } catch (MDKException e) {
                listener.onCallBack(ACTION_RET_GROUP_INFO_FAIL, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (FUNCITON_GET_GROUP_PROFILE.equals(function)) {
            try {
                // Both kinds of launch failure send code 518.
                Intent intent = new MDKLaunch().getGroupProfileActivityIntent(strings[0], activity);
                activity.startActivity(intent);
            } catch (MDKException e) {
                if (e instanceof MDKSupportException) {
                    // MDKSupportException gets a fixed message instead of the exception text, so
                    // the game always receives readable text for that case.
                    listener.onCallBack(ACTION_RET_GET_GROUP_PROFILE_FAIL, "陌陌客户端版本过低或未安装");
                } else {
                    listener.onCallBack(ACTION_RET_GET_GROUP_PROFILE_FAIL, e.getMessage());
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * No extension object is offered, so callers always get null.
     */
    @Override
    public Object getExt() {
        return null;
    }

    // 回调给游戏的 action 编号

    private final static int ACTION_RET_SHARE_SUCCESS = 501;
    private final static int ACTION_RET_SHARE_FAIL = 502;
    private final static int ACTION_RET_SHARE_CANCEL = 500;

    /**
     * ListMDKUserHelper and ListMDKRankHelper both report with these three codes, so the game must
     * read the type value to know which request answered.
     */
    private final static int ACTION_RET_GET_LIST_SUCCESS = 504;
    private final static int ACTION_RET_GET_LIST_CANCEL = 503;
    private final static int ACTION_RET_GET_LIST_FAIL = 505;

    private final static int ACTION_RET_GET_SCORE_SUCCESS = 507;
    private final static int ACTION_RET_GET_SCORE_CANCEL = 506;
    private final static int ACTION_RET_GET_SCORE_FAIL = 508;

    private final static int ACTION_RET_APPLY_FRIENDS_CANCEL = 509;
    private final static int ACTION_RET_APPLY_FRIENDS_SUCCESS = 510;
    private final static int ACTION_RET_APPLY_FRIENDS_FAIL = 511;

    private final static int ACTION_RET_GROUP_INFO_CANCEL = 512;
    private final static int ACTION_RET_GROUP_INFO_SUCCESS = 513;
    private final static int ACTION_RET_GROUP_INFO_FAIL = 514;

    private final static int ACTION_RET_GROUP_LIST_CANCEL = 515;
    private final static int ACTION_RET_GROUP_LIST_SUCCESS = 516;
    private final static int ACTION_RET_GROUP_LIST_FAIL = 517;
    /**
     * Sent only from the group profile branch, when opening that screen throws.
     */
    private final static int ACTION_RET_GET_GROUP_PROFILE_FAIL = 518;

    private final static int ACTION_RET_GET_USER_INFO_CANCEL = 519;
    private final static int ACTION_RET_GET_USER_INFO_SUCCESS = 520;
    private final static int ACTION_RET_GET_USER_INFO_FIAL = 521;

    private final static int ACTION_RET_GET_PERSONAL_INFO_CANCEL = 522;
    private final static int ACTION_RET_GET_PERSONAL_INFO_SUCCESS = 523;
    private final static int ACTION_RET_GET_PERSONAL_INFO_FAIL = 524;

    private final static int ACTION_RET_NEARBY_USER_LIST_CANCEL = 525;
    private final static int ACTION_RET_NEARBY_USER_LIST_SUCCESS = 526;
    private final static int ACTION_RET_NEARBY_USER_LIST_FAIL = 527;

    /**
     * Sent by pushHelper for its three outcomes.
     */
    private final static int ACTION_RET_PUSH_CONFIG_CANCEL = 528;
    private final static int ACTION_RET_PUSH_CONFIG_SUCCESS = 529;
    private final static int ACTION_RET_PUSH_CONFIG_FAIL = 530;
    /**
     * Public, unlike most codes here, so other classes can report with it.
     */
    public final static int ACTION_BING_AUTH_SUCCESS = 532;

    /**
     * Also public, for use outside this class.
     */
    public final static int ACTION_RET_SHARE_TO_UI_SUCCESS = 531;
    public final static int ACTION_RET_SHARE_TO_UI_FAIL = 533;




    /**
     * Converts the signed-in user's profile into a flat JSON object with snake_case keys and sends
     * it as a string with code 523. If any put throws, the catch only prints, and the partly
     * filled object is still sent, since onCallBack comes after the try block.
     */
    HttpCallBack<MDKPersional> persionalCallBack = new HttpCallBack<MDKPersional>() {
        @Override
        public void doSucess(MDKPersional mdkPersional, String... strings) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", mdkPersional.getUserId());
                json.put("name", mdkPersional.getName());
                json.put("age", mdkPersional.getAge());
                json.put("sex", mdkPersional.getSexType());
                json.put("sign", mdkPersional.getSign());
                json.put("constellation", mdkPersional.getConstellation());
                json.put("reg_time", mdkPersional.getRegTimeString());
                json.put("city", mdkPersional.getCity());
                json.put("photo", mdkPersional.getSmallPhotoUrls());
                json.put("birthday", mdkPersional.getBirthday());
                // user_type is stored as text through toString, while the other fields go in as
                // their getter types.
                json.put("user_type", mdkPersional.getUserType().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_GET_PERSONAL_INFO_SUCCESS, json.toString());
        }

        @Override
        public void doFailure(Exception e, int i) {
            // Failure sends only the exception message and drops the int argument.
            listener.onCallBack(ACTION_RET_GET_PERSONAL_INFO_FAIL, e.getMessage());
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_GET_PERSONAL_INFO_CANCEL, null);
        }
    };

    /**
     * Follows the same pattern as persionalCallBack for another user, adding distance and leaving
     * out birthday and user_type; it uses codes 519 to 521.
     */
    HttpCallBack<MDKUser> userCallBack = new HttpCallBack<MDKUser>() {
        @Override
        public void doSucess(MDKUser mdkUser, String... strings) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", mdkUser.getUserId());
                json.put("name", mdkUser.getName());
                json.put("distance", mdkUser.getDistance());
                json.put("age", mdkUser.getAge());
                json.put("sex", mdkUser.getSexType());
                json.put("sign", mdkUser.getSign());
                json.put("constellation", mdkUser.getConstellation());
                json.put("reg_time", mdkUser.getRegTimeString());
                json.put("city", mdkUser.getCity());
                json.put("photo", mdkUser.getSmallPhotoUrls());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_GET_USER_INFO_SUCCESS, json.toString());
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_GET_USER_INFO_FIAL, e.getMessage());
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_GET_USER_INFO_CANCEL, null);
        }
    };

    /**
     * Wraps each list entry as an object in a JSON array under "userInfo"; an empty list yields
     * {"userInfo":[]}. Unlike ListMDKUserHelper, it adds no type and no score, and it uses its own
     * codes 525 to 527.
     */
    public HttpCallBack<List<MDKUserPop>> nearbyUserListCallBack = new HttpCallBack<List<MDKUserPop>>() {
        @Override
        public void doSucess(List<MDKUserPop> list, String... strings) {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            try {

                for (MDKUserPop user : list) {
                    JSONObject userJson = new JSONObject();
                    userJson.put("user_id", user.getUserId());
                    userJson.put("name", user.getName());
                    userJson.put("distance", user.getDistance());
                    userJson.put("age", user.getAge());
                    userJson.put("sex", user.getSexType());
                    userJson.put("sign", user.getSign());
                    userJson.put("constellation", user.getConstellation());
                    userJson.put("reg_time", user.getRegTimeString());
                    userJson.put("city", user.getCity());
                    userJson.put("photo", user.getSmallPhotoUrls());

                    array.put(userJson);
                }
                json.put("userInfo", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_NEARBY_USER_LIST_SUCCESS, json.toString());
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_NEARBY_USER_LIST_FAIL, e.getMessage());
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_NEARBY_USER_LIST_CANCEL, null);
        }
    };
    /**
     * Copies every map entry into a JSON object, so a map holding "level" to "5" becomes
     * {"level":"5"} and an empty map becomes {}.
     */
    HttpCallBack<Map<String, String>> scoreListWithUserIDCallBack = new HttpCallBack<Map<String, String>>() {
        @Override
        public void doSucess(Map<String, String> scores, String... strings) {
            JSONObject json = new JSONObject();
            try {
                for (String key : scores.keySet()) {
                    // Values stay strings, because put is given a String and keeps it as one.
                    json.put(key, scores.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_GET_SCORE_SUCCESS, json.toString());
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_GET_SCORE_FAIL, e.getMessage());
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_GET_SCORE_CANCEL, null);
        }
    };

    /**
     * The reply body is ignored, so success carries no data.
     */
    HttpCallBack<Object> applyBeFriendsCallBack = new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object response, String... strings) {
            listener.onCallBack(ACTION_RET_APPLY_FRIENDS_SUCCESS, null);
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_APPLY_FRIENDS_FAIL, e.getMessage());
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_APPLY_FRIENDS_CANCEL, null);
        }
    };

    /**
     * Serialises one group into a JSON object; its photo list goes in through getSmallImageUrls
     * under group_small_photos.
     */
    HttpCallBack<MDKGroup> groupCallBack = new HttpCallBack<MDKGroup>() {
        @Override
        public void doSucess(MDKGroup mdkGroup, String... strings) {
            JSONObject json = new JSONObject();
            try {
                json.put("group_name", mdkGroup.getGroupName());
                json.put("group_level", mdkGroup.getGroupLevel());
                json.put("max_member_count", mdkGroup.getMaxMemberCount());
                json.put("member_count", mdkGroup.getMemberCount());
                json.put("group_small_photos", mdkGroup.getSmallImageUrls());
                json.put("owner_id", mdkGroup.getOwnerId());
                json.put("distance", mdkGroup.getDistance());
                json.put("profile_version", mdkGroup.getProfileVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_GROUP_INFO_SUCCESS, json.toString());
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_GROUP_INFO_FAIL, e.getMessage());
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_GROUP_INFO_CANCEL, null);
        }
    };

    /**
     * Uses the same fields as groupCallBack, one object per group, collected in an array under
     * "groupInfo"; an empty list yields {"groupInfo":[]}.
     */
    HttpCallBack<List<MDKGroup>> groupListCallBack = new HttpCallBack<List<MDKGroup>>() {
        @Override
        public void doSucess(List<MDKGroup> list, String... strings) {

            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();

            try {

                for (MDKGroup group : list) {
                    JSONObject groupJson = new JSONObject();
                    groupJson.put("group_name", group.getGroupName());
                    groupJson.put("group_level", group.getGroupLevel());
                    groupJson.put("max_member_count", group.getMaxMemberCount());
                    groupJson.put("member_count", group.getMemberCount());
                    groupJson.put("group_small_photos", group.getSmallImageUrls());
                    groupJson.put("owner_id", group.getOwnerId());
                    groupJson.put("distance", group.getDistance());
                    groupJson.put("profile_version", group.getProfileVersion());

                    array.put(groupJson);
                }
                json.put("groupInfo", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_GROUP_LIST_SUCCESS, json.toString());
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_GROUP_LIST_FAIL, e.getMessage());
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_GROUP_LIST_CANCEL, null);
        }
    };

    /**
     * One instance is made per request and carries the command name, so a reply with a shared code
     * can be traced back to its request.
     */
    class ListMDKUserHelper implements HttpCallBack<List<MDKUser>> {
        /**
         * Written once by the constructor and echoed in every outcome.
         */
        private String type;

        public ListMDKUserHelper(String type) {
            this.type = type;
        }

        /**
         * Sends code 504 with an object holding type and a userInfo array, each user also carrying
         * score. For a friend list with one user, the string has the form
         * {"type":"friend_list","userInfo":[{"user_id":...,"score":...}]}.
         */
        public void doSucess(List<MDKUser> users, String... strings) {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                json.put("type", type);

                for (MDKUser user : users) {
                    JSONObject userJson = new JSONObject();
                    userJson.put("user_id", user.getUserId());
                    userJson.put("name", user.getName());
                    userJson.put("distance", user.getDistance());
                    userJson.put("age", user.getAge());
                    userJson.put("sex", user.getSexType());
                    userJson.put("sign", user.getSign());
                    userJson.put("constellation", user.getConstellation());
                    userJson.put("reg_time", user.getRegTimeString());
                    userJson.put("city", user.getCity());
                    userJson.put("photo", user.getSmallPhotoUrls());
                    userJson.put("score", user.getScore());

                    array.put(userJson);
                }
                json.put("userInfo", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_GET_LIST_SUCCESS, json.toString());
        }

        /**
         * Sends only the command name, not the exception text, so the game learns which list
         * failed but not why.
         */
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_GET_LIST_FAIL, type);
        }

        public void doCancel() {
            listener.onCallBack(ACTION_RET_GET_LIST_CANCEL, type);
        }
    }

    /**
     * Produces the same output shape and uses the same codes as ListMDKUserHelper, for rank
     * requests.
     */
    class ListMDKRankHelper implements HttpCallBack<MDKRankList> {
        private String type;

        public ListMDKRankHelper(String type) {
            this.type = type;
        }

        @Override
        public void doSucess(MDKRankList rankList, String... strings) {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                json.put("type", type);

                // The enhanced for loop needs MDKRankList to be Iterable over MDKUser, so each
                // rank entry is read with the same getters as a plain user.
                for (MDKUser user : rankList) {
                    JSONObject userJson = new JSONObject();
                    userJson.put("user_id", user.getUserId());
                    userJson.put("name", user.getName());
                    userJson.put("distance", user.getDistance());
                    userJson.put("age", user.getAge());
                    userJson.put("sex", user.getSexType());
                    userJson.put("sign", user.getSign());
                    userJson.put("constellation", user.getConstellation());
                    userJson.put("reg_time", user.getRegTimeString());
                    userJson.put("city", user.getCity());
                    userJson.put("photo", user.getSmallPhotoUrls());
                    userJson.put("score", user.getScore());

                    array.put(userJson);
                }
                json.put("userInfo", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallBack(ACTION_RET_GET_LIST_SUCCESS, json.toString());
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_GET_LIST_FAIL, type);
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_GET_LIST_CANCEL, type);
        }
    }

    /**
     * Reports each share outcome with codes 501, 502 or 500 and the command name as the only data,
     * so the game can match the reply to the kind of share.
     */
    class ShareHelper implements HttpCallBack<Object> {
        private String type;

        public ShareHelper(String type) {
            this.type = type;
        }

        /**
         * The SDK result object is discarded.
         */
        public void doSucess(Object s, String... strings) {
            listener.onCallBack(ACTION_RET_SHARE_SUCCESS, type);
        }

        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_SHARE_FAIL, type);
        }

        public void doCancel() {
            listener.onCallBack(ACTION_RET_SHARE_CANCEL, type);
        }
    }

    /** ****************************** 上报PUSH ********************************* **/
    class pushHelper implements HttpCallBack<Object> {
        /**
         * Echoed as data with the push-config codes 529, 530 and 528.
         */
        private String type;

        public pushHelper(String type) {
            this.type = type;
        }

        @Override
        public void doSucess(Object o, String... strings) {
            listener.onCallBack(ACTION_RET_PUSH_CONFIG_SUCCESS, type);
        }

        @Override
        public void doFailure(Exception e, int i) {
            listener.onCallBack(ACTION_RET_PUSH_CONFIG_FAIL, type);
        }

        @Override
        public void doCancel() {
            listener.onCallBack(ACTION_RET_PUSH_CONFIG_CANCEL, type);
        }
    }

}
