package unnamed;

public interface LockEventListener {

    void onConnected();

    void onError(int error_code);

    void onValueChanged(int Value, int micLevel);

    void onNotify(int k, String textData);

    void onSearching();

    void onFailure();

    void onSuccess();

    void onDisconnected();

    void onReady();
}
