// Stands in for the app's remote server: the account screens (register, password, plate, org, feedback, logout, session upkeep).
package cmtserver;

import java.util.Map;

/** Methods the app calls for the account screens (register, password, plate, org, feedback, logout, session upkeep). */
public final class AccountMethods {

    private AccountMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
    }
}
