package w3;

public class c_2 {

    public Object b;
    public Object c;
    public Object d;

    @Override
    public String toString() {
        return "c_2{view=" + b + ", part=" + c + ", extra=" + d + "}";
    }
}
