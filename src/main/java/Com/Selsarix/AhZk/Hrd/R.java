package Com.Selsarix.AhZk.Hrd;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2131165185;
        public static final int no_back = 2131165184;
        public static final int no_back2 = 2131165186;
    }

    public static final class drawable {
        public static final int about = 2130837504;
        public static final int about1 = 2130837505;
        public static final int about2 = 2130837506;
        public static final int ba = 2130837507;
        public static final int back1 = 2130837508;
        public static final int back2 = 2130837509;
        public static final int back3 = 2130837510;
        public static final int bfsl1 = 2130837511;
        public static final int bfsl2 = 2130837512;
        public static final int bg = 2130837513;
        public static final int bing = 2130837514;
        public static final int c1 = 2130837515;
        public static final int c2 = 2130837516;
        public static final int c3 = 2130837517;
        public static final int cao = 2130837518;
        public static final int chess = 2130837519;
        public static final int chong = 2130837520;
        public static final int chu = 2130837521;
        public static final int concel1 = 2130837522;
        public static final int concel2 = 2130837523;
        public static final int concel3 = 2130837524;
        public static final int dang = 2130837525;
        public static final int en = 2130837526;
        public static final int exit = 2130837527;
        public static final int exit1 = 2130837528;
        public static final int exit2 = 2130837529;
        public static final int f1 = 2130837530;
        public static final int f2 = 2130837531;
        public static final int f3 = 2130837532;
        public static final int fang = 2130837533;
        public static final int feng = 2130837534;
        public static final int fm1 = 2130837535;
        public static final int fm2 = 2130837536;
        public static final int g1 = 2130837537;
        public static final int g2 = 2130837538;
        public static final int g3 = 2130837539;
        public static final int gg = 2130837540;
        public static final int gong = 2130837541;
        public static final int guan = 2130837542;
        public static final int h1 = 2130837543;
        public static final int h2 = 2130837544;
        public static final int h3 = 2130837545;
        public static final int hdlm11 = 2130837546;
        public static final int hdlm12 = 2130837547;
        public static final int hdlm21 = 2130837548;
        public static final int hdlm22 = 2130837549;
        public static final int help = 2130837550;
        public static final int help1 = 2130837551;
        public static final int help2 = 2130837552;
        public static final int hua = 2130837553;
        public static final int icon = 2130837554;
        public static final int jiao = 2130837555;
        public static final int jin = 2130837556;
        public static final int kai = 2130837557;
        public static final int key1 = 2130837558;
        public static final int key2 = 2130837559;
        public static final int key3 = 2130837560;
        public static final int lu = 2130837561;
        public static final int m1 = 2130837562;
        public static final int m2 = 2130837563;
        public static final int m3 = 2130837564;
        public static final int mian = 2130837565;
        public static final int nlong = 2130837566;
        public static final int ny = 2130837567;
        public static final int ny1 = 2130837568;
        public static final int ny2 = 2130837569;
        public static final int qin = 2130837570;
        public static final int qtbj1 = 2130837571;
        public static final int qtbj2 = 2130837572;
        public static final int rong = 2130837573;
        public static final int strat1 = 2130837574;
        public static final int strat2 = 2130837575;
        public static final int suo = 2130837576;
        public static final int sure1 = 2130837577;
        public static final int sure2 = 2130837578;
        public static final int sure3 = 2130837579;
        public static final int t = 2130837580;
        public static final int tbdl1 = 2130837581;
        public static final int tbdl2 = 2130837582;
        public static final int wei = 2130837583;
        public static final int xia = 2130837584;
        public static final int xz = 2130837585;
        public static final int y1 = 2130837586;
        public static final int y2 = 2130837587;
        public static final int y3 = 2130837588;
        public static final int yi = 2130837589;
        public static final int yu = 2130837590;
        public static final int z1 = 2130837591;
        public static final int z2 = 2130837592;
        public static final int z3 = 2130837593;
        public static final int zdwc1 = 2130837594;
        public static final int zdwc2 = 2130837595;
        public static final int zdwc3 = 2130837596;
        public static final int zheng = 2130837597;
        public static final int zhi = 2130837598;
        public static final int zou = 2130837599;
    }

    public static final class layout {
        public static final int main = 2130903040;
    }

    public static final class raw {
        public static final int bgyy = 2130968576;
        public static final int gg = 2130968577;
        public static final int hd = 2130968578;
    }

    public static final class string {
        public static final int app_name = 2131099649;
        public static final int hello = 2131099648;
    }

    public static final class style {
        public static final int dialog = 2131034113;
        public static final int dialog1 = 2131034112;
    }
}
