/*
 * Screen codes that openScreen handles itself; any other code is passed to the top page as a
 * command.
 */
package app.screens;

import java.util.Arrays;
import java.util.List;

public abstract class AllowedCodes {

    public static final List codes = Arrays.asList(new Integer[]{
			Integer.valueOf(2), Integer.valueOf(3),
			Integer.valueOf(5), Integer.valueOf(7),
			Integer.valueOf(10), Integer.valueOf(14)
    });

}
