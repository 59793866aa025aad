/*
 * Pairs a firmware file path with its FirmwareType. Both are set once in the constructor and only
 * read afterwards, and toString prints both for logging.
 */
package unnamed;

public class FirmwareInfo {
    private String path;
    private FirmwareType type;

    public FirmwareInfo(String fwPath, FirmwareType fwType) {
        path = fwPath;
        type = fwType;
    }

    public String getPath() {
        return path;
    }

    public FirmwareType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "HMFirmwareInfo{" +
                "fwPath='" + path + '\'' +
                ", fwType=" + type +
                '}';
    }
}
