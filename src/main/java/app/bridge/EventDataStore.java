/*
 * Keeps a per-user queue of pending report events as one JSON list in MMKV under a single key, and
 * reads the full list back on every call. saveEventKey wraps a bare key in an event and hands it
 * to saveEvent. saveEvent loads the list and finds the entry whose unique_id matches the logged-in
 * account, or an entry with an empty id when nobody is logged in. It appends the event, trims old
 * data and writes the whole list back through persistEvents. removeUploadedEvents later reloads
 * the list, strips events that match a sent batch by id, timestamp and name, and rewrites it.
 */
package app.bridge;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上报事件本地存储
 */
public class EventDataStore {

    //加载数据
    public static List<EventData> loadEvents() {
        // An unset key reads as the empty default, so both a never-written store and an empty
        // stored string make this return null rather than an empty list.
        String eventListJson = MMKVUtils.kv.getString("aw_sdk_sp_user_event", "");
        if (Kits.Empty.check(eventListJson)) {
            return null;
        }
        return FastJsonUtils.toList(eventListJson, EventData.class);
    }

    //保存事件
    public static void saveEventKey(String key) {
        // A key that Kits.Empty.check rejects is logged and dropped without touching storage.
        if (Kits.Empty.check(key)) {
            LogTool.e("保存要上报的数据Key为空");
            return;
        }

        // Only the event name is filled in; the bean's other fields keep their defaults.
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = key;

        saveEvent(eventsBean);
    }

    //保存事件
    public static void saveEvent(EventData.EventsBean eventsBean) {
        boolean isHas = false;
        // The current account is read first so the branch below can choose between the anonymous
        // path and the per-account path.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        //加载上次存储的数据
        List<EventData> localEventList = loadEvents();

        // Two cases return early. With no stored list, a fresh list is started whatever the login
        // state. With a stored list and no logged-in user, the anonymous path is taken.
        if (Kits.Empty.check(localEventList) || userInfo == null) {
            if (!Kits.Empty.check(localEventList) && userInfo == null) {
                // With no user, the event joins the first entry whose unique_id is empty, and
                // nothing is trimmed on this path. If no such entry exists, the loop ends and a
                // new entry is added below.
                for (EventData eventData : localEventList) {
                    if (Kits.Empty.check(eventData.unique_id)) {
                        if (eventData.events == null) {
                            eventData.events = new ArrayList<>();
                        }
                        eventData.events.add(eventsBean);
                        persistEvents(localEventList);
                        return;
                    }
                }
            } else {
                //第一次保存或数据为空
                localEventList = new ArrayList<>();
            }
            // userInfo may be null here, so addNewUserEvent decides the new entry's id on its own.
            addNewUserEvent(userInfo, localEventList, eventsBean);
            persistEvents(localEventList);
            return;
        }
        //达到上限
        if (localEventList.size() > 50) {
            //移除5个
            localEventList.subList(0, 5).clear();
        }
        // The list has just been capped: 51 entries lose the five oldest at the front, leaving 46,
        // so a new entry added below makes 47; at exactly 50 nothing is removed. Only the first
        // entry whose unique_id equals the account is updated.
        for (int i = 0; i < localEventList.size(); i++) {
            EventData localEventData = localEventList.get(i);
            //判断用户是否一样,用户名一样
            if (!Kits.Empty.check(localEventData.unique_id) && localEventData.unique_id.equals(userInfo.account)) {
                isHas = true;
                List<EventData.EventsBean> localEvents = localEventData.events;
                // Each save into an existing entry refreshes its channel, device and version
                // fields from the current values, so they reflect the latest save rather than the
                // first.
                String awChannelId = ChannelManage.channelId;
                // An empty channel id is stored as "0".
                localEventData.channel_id = Kits.Empty.check(awChannelId) ? "0" : awChannelId;
                String imei = Constants.IMEI;
                String oaid = Constants.OAID;
                // The IMEI is preferred; the OAID is used only when the IMEI is empty.
                localEventData.device_id = Kits.Empty.check(imei) ? oaid : imei;
                // Stored as the app version name and the SDK version name joined by "&".
                localEventData.app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;

                // A missing event list is replaced with a new one. A list over 100 events first
                // loses its five oldest, so 101 events become 96 and then 97 after the append.
                if (Kits.Empty.check(localEvents)) {
                    localEvents = new ArrayList<>();
                } else {
                    //达到上限
                    if (localEvents.size() > 100) {
                        //移除5个
                        localEvents.subList(0, 5).clear();
                    }
                }
                localEvents.add(eventsBean);
                // Assigning back matters when a new list was created above, since it is not yet
                // attached to the entry.
                localEventData.events = localEvents;

                break;
            }
        }
        //未找到该用户的数据,添加到最后
        if (!isHas) {
            // The account had no entry yet, so a new one is appended at the end.
            addNewUserEvent(userInfo, localEventList, eventsBean);
        }
        persistEvents(localEventList);
    }

    public static void persistEvents(List<EventData> localEventList) {
        // The full list is serialised each time, so this replaces what was stored rather than
        // merging with it; the JSON is also logged at verbose level.
        String json = FastJsonUtils.toJson(localEventList);
        MMKVUtils.kv.putString("aw_sdk_sp_user_event", json);
        LogTool.v("aw_event", "保存要上报的数据：" + json);
    }

    //添加用户事件
    public static void addNewUserEvent(LoginResultBean.DataBean userInfo, List<EventData> localEventList, EventData.EventsBean eventsBean) {
        // The entry id depends on the configured app id. With a real app id it is the account when
        // one is present and is left unassigned otherwise, which is the empty-id case saveEvent
        // looks for. The placeholder "YOUR_APP_ID" makes it REPORT_GAME_ID.
        EventData bean = new EventData();
        if (!Constants.APP_ID.equals("YOUR_APP_ID")) {
            if (userInfo != null && !Kits.Empty.check(userInfo.account)) {
                bean.unique_id = userInfo.account;
            }
        } else {
            bean.unique_id = Constants.REPORT_GAME_ID;
        }

        String awChannelId = ChannelManage.channelId;
        bean.channel_id = Kits.Empty.check(awChannelId) ? "0" : awChannelId;

        // A new entry starts with exactly this one event. device_id and app_ver are not set here;
        // they are filled only when a later save finds the entry by account.
        bean.events = new ArrayList<>();
        bean.events.add(eventsBean);
        localEventList.add(bean);
    }

    //移除上报成功的数据
    public static void removeUploadedEvents(List<EventData> deleteList) {
        // An empty batch or an empty store returns before anything is rewritten.
        if (Kits.Empty.check(deleteList)) {
            return;
        }
        List<EventData> localEventList = loadEvents();
        if (Kits.Empty.check(localEventList)) {
            return;
        }
        // An explicit iterator lets empty entries be dropped in place during the walk.
        for (Iterator<EventData> iterator = localEventList.iterator(); iterator.hasNext(); ) {
            EventData localEventData = iterator.next();
            if (localEventData == null) {
                continue;
            }
            // Events saved with no user sit under an empty id; like a user's, only the sent ones go.
            String localUniqueId = localEventData.unique_id == null ? "" : localEventData.unique_id;
            List<EventData.EventsBean> events = localEventData.events;
            // An entry whose event list is already empty is removed outright. One emptied by the
            // matching below keeps its empty list until a later call.
            if (Kits.Empty.check(events)) {
                iterator.remove();
                continue;
            }

            // Every batch entry with the same id is applied, so repeated ids in deleteList each
            // remove their own events.
            for (int i = 0; i < deleteList.size(); i++) {
                EventData deleteEventData = deleteList.get(i);
                String deleteUniqueId = deleteEventData.unique_id == null ? "" : deleteEventData.unique_id;
                if (localUniqueId.equals(deleteUniqueId)) {
                    List<EventData.EventsBean> deleteEvents = deleteEventData.events;
                    if (Kits.Empty.check(deleteEvents)) {
                        continue;
                    }

                    for (Iterator<EventData.EventsBean> eventIterator = events.iterator(); eventIterator.hasNext(); ) {
                        EventData.EventsBean localEventBean = eventIterator.next();
                        boolean isSame = false;
                        for (EventData.EventsBean deleteEventBean : deleteEvents) {
                            // A stored event is removed only when some sent event has the same
                            // timestamp and the same name. For example, a stored login at time
                            // 1000 is kept if the batch holds login at 1001.
                            if (deleteEventBean.timestamp == localEventBean.timestamp && deleteEventBean.event.equals(localEventBean.event)) {
                                isSame = true;
                                break;
                            }
                        }

                        if (isSame) {
                            eventIterator.remove();
                        }
                    }
                }
            }
        }

        // Written back the same way as persistEvents, but without its verbose log.
        String json = FastJsonUtils.toJson(localEventList);
        MMKVUtils.kv.putString("aw_sdk_sp_user_event", json);
    }
}
