package com.app.rangebroadcast.module;

public class BusinessType {

    /**
     * A business or payment type: {id, name}.
     */
    public static class DataItem {
        private String id;
        private String name;

        public DataItem() {
        }

        public DataItem(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
