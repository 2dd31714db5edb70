/*
 * Keeps one weather snapshot as display-ready strings, together with the time it was last
 * requested and the district its picture belongs to. Every field is independently settable and
 * none is validated.
 */
package com.elnomex.seats.model.bean;

public class WeatherInfoBean {
    private String temperature;//实时温度，带上摄氏度的符号
    private String sd;//实时湿度
    private String weather;//天气，e.g.多云
    private String weatherPicUrl;//当前天气的图片地址，如多云，就是多云的天气图片地址
    private String quality;//空气质量，如：优
    private String pm25;//空气质量指数
    /**
     * Defaults to 0 until set, and this class never compares it with anything.
     */
    private long latestRequestTime;//记录最近一次的请求天气的时间
    private String district;//对应weatherPicUrl的地点

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getSd() {
        return sd;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getWeatherPicUrl() {
        return weatherPicUrl;
    }

    public void setWeatherPicUrl(String weatherPicUrl) {
        this.weatherPicUrl = weatherPicUrl;
    }

    public String getPm25() {
        return pm25;
    }

    public String getQuality() {
        return quality;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public long getLatestRequestTime() {
        return latestRequestTime;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatestRequestTime(long latestRequestTime) {
        this.latestRequestTime = latestRequestTime;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order as "name: value" pairs separated by commas. Unset
        // strings print as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("temperature: ").append(temperature);
        sb.append(",sd: ").append(sd);
        sb.append(",weather: ").append(weather);
        sb.append(",weatherPicUrl: ").append(weatherPicUrl);
        sb.append(",quality: ").append(quality);
        sb.append(",pm25: ").append(pm25);
        sb.append(",latestRequestTime: ").append(latestRequestTime);
        sb.append(",district: ").append(district);

        return sb.toString();
    }
}
