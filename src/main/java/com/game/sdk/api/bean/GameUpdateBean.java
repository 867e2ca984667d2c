/*
 * Wraps a nested Data object that holds an update's url, version and content as strings; the outer
 * bean only stores and returns that object.
 */
package com.game.sdk.api.bean;

public class GameUpdateBean {
    /**
     * Stays null until setData is called, so getData() can return null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static, so a Data can be created without an enclosing GameUpdateBean.
     */
    public static class Data {
        private String url;
        private String version;
        private String content;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
