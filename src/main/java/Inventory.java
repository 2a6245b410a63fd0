public class Inventory {
    /** 0 study, 1 sport, 2 charm, 3 social, 4 money */
    public int[] stats = new int[5];
}
