// Stand-in for Google App Indexing's Action.
package com.google.android.gms.appindexing;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    String type, status;
    Thing object;

    public static class Builder {
        private final Action action = new Action();

        public Builder(String type) {
            action.type = type;
        }

        public Builder setObject(Thing object) {
            action.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            action.status = status;
            return this;
        }

        public Action build() {
            return action;
        }
    }
}
