// Stand-in server (see StandInServer): one area of the app's backend registers its calls here.
package standin;

public interface Area {
    void register(StandInServer server);
}
