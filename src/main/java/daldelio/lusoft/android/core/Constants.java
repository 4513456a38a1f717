/*
 * Names of notification intent extras; eTaskID is "task_id", the extra MainActivity checks on
 * create.
 */
package daldelio.lusoft.android.core;

public class Constants {

    public enum NotificationExtraData {
        eTaskID("task_id");

        private final String value;

        NotificationExtraData(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
