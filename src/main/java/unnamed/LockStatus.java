/*
 * Names the outcomes of a lock operation, each with a fixed private int code from 10 to 15.
 */
package unnamed;

public enum LockStatus {
    COMMUNICATION_FAULT(10),
    LOCK_NOT_FOUND(11),
    SUCCESS(15),
    BLE_NOT_AVAILABLE(12),
    LOCATION_NOT_AVAILABLE(13),
    LOCK_FOUND(14);

    private final int code;

    private LockStatus(int code){
        this.code = code;
    }
}
