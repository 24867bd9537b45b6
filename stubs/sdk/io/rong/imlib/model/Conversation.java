// Stand-in for the RongCloud IM conversation model: only the conversation type the app names.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        GROUP;

        public String getName() { return name().toLowerCase(Locale.ROOT); }
    }
}
