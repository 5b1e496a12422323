// The page's side of the Cordova bridge: cordova.exec(success, fail, service, action, args) calls
// the native plugin, whose answer comes back through cordova.callbackFromNative(id, ok, message).
var cordova = {
    callbackId: 0,
    callbacks: {},
    exec: function (success, fail, service, action, args) {
        var id = service + (++cordova.callbackId);
        cordova.callbacks[id] = { success: success, fail: fail };
        _cordovaNative.exec(service, action, id, JSON.stringify(args || []));
    },
    callbackFromNative: function (id, ok, message) {
        var callback = cordova.callbacks[id];
        if (callback) {
            delete cordova.callbacks[id];
            var f = ok ? callback.success : callback.fail;
            if (f) {
                f(message);
            }
        }
    }
};

// Native links relative to www/ (ShellActivity.loadPageUrl).
function redirect(path) {
    window.location.href = path;
}
