package leigh.eo;

import java.util.ArrayList;

/**
 * A list of EOs, kept as one value of an EO.
 */
public class EOLoop extends ArrayList<EO> {
}
