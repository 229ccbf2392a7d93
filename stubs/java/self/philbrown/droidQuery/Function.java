/*
 * Stand-in for droidQuery's Function, which no registry serves: the callback that $ calls.
 */
package self.philbrown.droidQuery;

public interface Function {
    void invoke($ droidQuery, Object... params);
}
