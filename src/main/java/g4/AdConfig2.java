package g4;

public class AdConfig2 {
}
