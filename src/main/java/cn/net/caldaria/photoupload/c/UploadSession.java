/*
 * Serializable bean describing an upload session: the file's name, path and signature, the server
 * gid and group gid, a description, the chunk position and count, and a list of parts. It only
 * stores values, since every setter replaces its field and every getter returns it as is. Nothing
 * here checks that chunkIndex stays below packageCount or that minCount does not exceed maxCount.
 * String fields start as empty strings rather than null, while parts stays null until setParts is
 * called.
 */
package cn.net.caldaria.photoupload.c;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadSession implements Serializable {
    private String name = "";
    private String path = "";
    private String fileSign = "";
    private String gid = "";
    private  String desc = "";
    private int chunkIndex = 0;
    /**
     * Starts at 1, unlike UploadFile whose package count starts at 0.
     */
    private int packageCount = 1;
    private int status = 0;
    /**
     * Held as a String, not a number, and starts as "0".
     */
    private String successCount = "0";
    private int retryCount = 0;
    /**
     * Raw list stored by reference: getParts hands back the same object given to setParts, so
     * changes made through either side are shared.
     */
    private ArrayList parts;
    private int minCount = 0;
    private int maxCount = 0;
    private String sample = "";
    private String groupGid = "";


    public String getPath() {
        return path;
    }

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParts(ArrayList parts) {
        this.parts = parts;
    }

    public String getGid() {
        return gid;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public void setFileSign(String fileSign) {
        this.fileSign = fileSign;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ArrayList getParts() {
        return parts;
    }

    public String getFileSign() {
        return fileSign;
    }
    public String getDesc() {
        return desc;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public String getGroupGid() {
        return groupGid;
    }

    public void setGroupGid(String groupGid) {
        this.groupGid = groupGid;
    }
}
