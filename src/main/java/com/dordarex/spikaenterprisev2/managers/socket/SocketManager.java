package com.dordarex.spikaenterprisev2.managers.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.SendTyping;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.models.call_models.CallFailedModel;
import com.dordarex.spikaenterprisev2.models.call_models.CallRequestModel;
import com.dordarex.spikaenterprisev2.models.socket_models.DeviceBlockedModelFromSocket;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The one socket.io connection to the server at UserSingleton.getBaseUrl(), authenticated with
 * the signed-in user's token and the device UUID (query "token" and "UUID"). Server events go to
 * the SocketManagerListener on the main thread and, for app-wide events, out as local broadcasts.
 */
public class SocketManager {

    /**
     * This code goes to the listener when a payload is missing or cannot be read.
     */
    private static final int SOCKET_UNKNOWN_ERROR = 4000077;

    private static SocketManager instance;

    private Socket socket;
    private SocketManagerListener listener;
    /**
     * socket.io calls its handlers on its own thread. Every listener call is posted here, so it
     * runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Lazy creation is synchronized so two threads cannot make two instances.
     */
    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Builds the socket for the signed-in user. Does nothing when it exists already or when no one
     * is signed in (no token).
     */
    public synchronized void initSocketManager() {
        // An existing socket is reused even if the token has changed. reLoginEnterpriseSocket
        // clears it first for that case.
        if (socket != null) return;

        String token = UserSingleton.getInstance().getUser().myToken;
        if (TextUtils.isEmpty(token)) return;

        try {
            URI base = URI.create(UserSingleton.getInstance().getBaseUrl());
            IO.Options options = new IO.Options();
            // forceNew gives a new connection instead of a cached one, so a rebuilt socket does
            // not share the old one's connection or token.
            options.forceNew = true;
            options.reconnection = true;
            options.path = base.getPath() + "socket.io";
            // Both values are URL-encoded so characters such as & or = inside them cannot split
            // the query.
            options.query = "token=" + URLEncoder.encode(token, "UTF-8")
                    + "&UUID=" + URLEncoder.encode(UserSingleton.getUUID(SpikaApp.getAppContext()), "UTF-8");
            // Only scheme and authority go in the URI. A path there would be taken as the
            // socket.io namespace, so the path goes through options instead.
            socket = IO.socket(base.getScheme() + "://" + base.getRawAuthority(), options);
            addHandlers(socket);
        } catch (URISyntaxException | UnsupportedEncodingException | IllegalArgumentException e) {
            LogCS.e("SOCKET INIT FAILED: " + e.getMessage());
            // After a failure socket stays null, so the next connectToEnterpriseSocket tries to
            // build it again.
            socket = null;
        }
    }

    /**
     * Drops the socket and the listener; initSocketManager builds a new one.
     */
    public synchronized void closeSocketManager() {
        if (socket != null) {
            socket.disconnect();
            // off() removes every handler, so late events from the old socket are not handled.
            socket.off();
            socket = null;
        }
        // Calls already posted but not yet run find no listener and are dropped.
        listener = null;
    }

    public synchronized void connectToEnterpriseSocket() {
        // The socket is built on first use. Nothing connects while no one is signed in.
        if (socket == null) initSocketManager();
        if (socket != null && !socket.connected()) socket.connect();
    }

    public synchronized void tryToReconnectToEnterprise() {
        // Unlike connectToEnterpriseSocket, this never builds a socket; it does nothing after
        // close.
        if (socket != null && !socket.connected()) socket.connect();
    }

    public synchronized void closeAndDisconnectEnterpriseSocket() {
        // The socket and its handlers are kept, so a later connect reuses them.
        if (socket != null) socket.disconnect();
    }

    /**
     * After a new token: the old connection is dropped and a new one made with the new token. The
     * listener stays.
     */
    public synchronized void reLoginEnterpriseSocket() {
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }
        connectToEnterpriseSocket();
    }

    public synchronized void setSpikaListener(SocketManagerListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isEnterpriseSocketConnect() {
        return socket != null && socket.connected();
    }

    public synchronized void emitEnterpriseMessage(String event, JSONObject jsonObject) {
        // When not connected the event is dropped and logged, not queued.
        if (socket != null && socket.connected()) {
            socket.emit(event, jsonObject);
        } else {
            LogCS.w("SOCKET NOT CONNECTED, NOT SENT: " + event);
        }
    }

    //region incoming
    private void addHandlers(Socket s) {
        s.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                post(new ListenerCall() {
                    @Override
                    public void run(SocketManagerListener l) {
                        l.onConnect();
                    }
                });
            }
        });

        Emitter.Listener failed = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                post(new ListenerCall() {
                    @Override
                    public void run(SocketManagerListener l) {
                        l.onSocketFailed();
                    }
                });
            }
        };
        // A connect error and a connect timeout both reach the listener as onSocketFailed.
        s.on(Socket.EVENT_CONNECT_ERROR, failed);
        s.on(Socket.EVENT_CONNECT_TIMEOUT, failed);

        s.on("newmessage", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Message message = parse(args, Message.class);
                if (message == null) return;
                post(new ListenerCall() {
                    @Override
                    public void run(SocketManagerListener l) {
                        l.onMessageReceived(message);
                    }
                });
                // The broadcast goes out even when no listener is set.
                broadcast(new Intent("NEW_MESSAGE_IN_APP_NOTIFICATION").putExtra("NEW_MESSAGE_NOTIFICATION", message));
            }
        });

        s.on("messagesupdated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // This payload is an array, unlike the others. A payload of any other shape is
                // ignored without reporting an error.
                if (args.length == 0 || !(args[0] instanceof JSONArray)) return;
                final List<Message> messages;
                try {
                    messages = gson.fromJson(args[0].toString(), new TypeToken<ArrayList<Message>>() {}.getType());
                } catch (RuntimeException e) {
                    socketError(SOCKET_UNKNOWN_ERROR);
                    return;
                }
                post(new ListenerCall() {
                    @Override
                    public void run(SocketManagerListener l) {
                        l.onMessagesUpdated(messages);
                    }
                });
            }
        });

        s.on("typing", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final SendTyping typing = parse(args, SendTyping.class);
                if (typing == null) return;
                post(new ListenerCall() {
                    @Override
                    public void run(SocketManagerListener l) {
                        l.onTyping(typing);
                    }
                });
            }
        });

        s.on("userleft", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final User user = parse(args, User.class);
                if (user == null) return;
                post(new ListenerCall() {
                    @Override
                    public void run(SocketManagerListener l) {
                        l.onUserLeft(user);
                    }
                });
            }
        });

        s.on("newuser", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                post(new ListenerCall() {
                    @Override
                    public void run(SocketManagerListener l) {
                        // The raw arguments are passed through unparsed.
                        l.onNewUser(args);
                    }
                });
            }
        });

        s.on("socketerror", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                int code = SOCKET_UNKNOWN_ERROR;
                if (args.length > 0 && args[0] instanceof JSONObject) {
                    // When "code" is absent or not a number, the unknown code is used.
                    code = ((JSONObject) args[0]).optInt("code", SOCKET_UNKNOWN_ERROR);
                }
                socketError(code);
            }
        });

        s.on("nopermission", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                broadcast(new Intent("NO_PERMISSION_SOCKET_ERROR"));
            }
        });

        s.on("call_request", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CallRequestModel model = parse(args, CallRequestModel.class);
                if (model != null) broadcast(new Intent("INCOMING_CALL").putExtra("DATA", model));
            }
        });

        s.on("call_answer", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CallRequestModel model = parse(args, CallRequestModel.class);
                if (model != null) broadcast(new Intent("CALL_ANSWER").putExtra("DATA", model));
            }
        });

        s.on("call_failed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CallFailedModel model = parse(args, CallFailedModel.class);
                if (model != null) broadcast(new Intent("CALL_FAILED").putExtra("DATA", model));
            }
        });

        s.on("call_cancel", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                broadcast(new Intent("CALL_CANCEL"));
            }
        });

        s.on("call_close", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                broadcast(new Intent("CALL_CLOSE"));
            }
        });

        s.on("call_reject_mine", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                broadcast(new Intent("CALL_REJECT_MINE"));
            }
        });

        s.on("device_blocked", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                DeviceBlockedModelFromSocket model = parse(args, DeviceBlockedModelFromSocket.class);
                if (model != null && model.UUID != null) {
                    broadcast(new Intent("DEVICE_BLOCKED").putExtra("UUID", model.UUID));
                }
            }
        });

        s.on("removed_from_group", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length == 0 || !(args[0] instanceof JSONObject)) return;
                JSONArray groups = ((JSONObject) args[0]).optJSONArray("groups");
                ArrayList<String> ids = new ArrayList<>();
                // A missing "groups" array still broadcasts an empty list. A payload that is not
                // an object broadcasts nothing.
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    ids.add(groups.optString(i));
                }
                broadcast(new Intent("REMOVED_FROM_GROUP").putStringArrayListExtra("GROUP", ids));
            }
        });

        s.on("room_updated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length == 0 || !(args[0] instanceof JSONObject)) return;
                JSONObject room = ((JSONObject) args[0]).optJSONObject("room");
                // A missing room is ignored silently, while an unreadable one is reported as the
                // unknown error.
                if (room == null) return;
                try {
                    RoomModel model = gson.fromJson(room.toString(), RoomModel.class);
                    broadcast(new Intent("UPDATE_ROOM_NOTIFICATION").putExtra("ROOM", model));
                } catch (RuntimeException e) {
                    socketError(SOCKET_UNKNOWN_ERROR);
                }
            }
        });
    }

    /**
     * Reads the first argument (a JSONObject) into the model; a missing or unreadable payload is
     * reported as the unknown socket error and gives null.
     */
    private <T> T parse(Object[] args, Class<T> type) {
        // A missing argument, a non-object argument and a Gson failure all fall through to the
        // error report and return null.
        if (args.length > 0 && args[0] instanceof JSONObject) {
            try {
                return gson.fromJson(args[0].toString(), type);
            } catch (RuntimeException e) {
                LogCS.e("SOCKET PARSE FAILED: " + e.getMessage());
            }
        }
        socketError(SOCKET_UNKNOWN_ERROR);
        return null;
    }

    private void socketError(final int code) {
        post(new ListenerCall() {
            @Override
            public void run(SocketManagerListener l) {
                l.onSocketError(code);
            }
        });
    }

    private void broadcast(Intent intent) {
        Context context = SpikaApp.getAppContext();
        // Without an application context the broadcast is dropped.
        if (context != null) LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private interface ListenerCall {
        void run(SocketManagerListener l);
    }

    /**
     * Runs the call on the main thread with the listener current at that moment, if any.
     */
    private void post(final ListenerCall call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SocketManagerListener l;
                // The listener is read under the same lock that setSpikaListener and
                // closeSocketManager write it with, because those run on other threads.
                synchronized (SocketManager.this) {
                    l = listener;
                }
                if (l != null) call.run(l);
            }
        });
    }
    //endregion
}
