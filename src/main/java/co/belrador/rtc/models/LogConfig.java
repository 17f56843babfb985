/*
 * Log settings with defaults: empty file path, file size 1024, level 1.
 */
package co.belrador.rtc.models;

public class LogConfig {
    //日志存储
    public String filePath="";

    public int fileSize=1024;
    
    //设置输出日志等级
    public int level=1;

}
