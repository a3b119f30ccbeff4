package boy.app.hexie;

public final class R {
    public static final class anim {
        public static final int push_bottom_in=0x7f040000;
        public static final int push_bottom_out=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_out=0x7f040005;
        public static final int push_top_in=0x7f040006;
        public static final int push_top_out=0x7f040007;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bj=0x7f020000;
        public static final int demo=0x7f020001;
        public static final int df=0x7f020002;
        public static final int download_anim0=0x7f020003;
        public static final int download_anim1=0x7f020004;
        public static final int download_anim2=0x7f020005;
        public static final int download_anim3=0x7f020006;
        public static final int download_anim4=0x7f020007;
        public static final int download_anim5=0x7f020008;
        public static final int goback=0x7f020009;
        public static final int header=0x7f02000a;
        public static final int ic_clear=0x7f02000b;
        public static final int ic_clear_press=0x7f02000c;
        public static final int ic_stat_download=0x7f02000d;
        public static final int ic_tuijian=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int img_chenshi=0x7f020010;
        public static final int img_huabao=0x7f020011;
        public static final int img_renwu=0x7f020012;
        public static final int img_shenghuo=0x7f020013;
        public static final int list_item_state=0x7f020014;
        public static final int mainbg=0x7f020015;
        public static final int mainlistbg=0x7f020016;
        public static final int pic_topbg=0x7f020017;
        public static final int press=0x7f020018;
        public static final int save=0x7f020019;
        public static final int sec_bg=0x7f02001a;
        public static final int sec_menu_title=0x7f02001b;
        public static final int selector=0x7f02001c;
        public static final int silver=0x7f02001e;
        public static final int tuijian_bg=0x7f02001d;
    }
    public static final class id {
        public static final int admogo_layout=0x7f050008;
        public static final int back=0x7f050003;
        public static final int clear=0x7f05000d;
        public static final int desc=0x7f05001f;
        public static final int down=0x7f05001b;
        public static final int gridview=0x7f050011;
        public static final int imagev=0x7f05001d;
        public static final int iv=0x7f05001a;
        public static final int iv1=0x7f050013;
        public static final int iv11=0x7f050014;
        public static final int iv2=0x7f050017;
        public static final int iv22=0x7f050018;
        public static final int l1=0x7f050012;
        public static final int l2=0x7f050016;
        public static final int layout=0x7f050007;
        public static final int list=0x7f05000e;
        public static final int ll=0x7f050009;
        public static final int loading=0x7f05000b;
        public static final int mainlistitem_iv=0x7f05000f;
        public static final int mainlistitem_tv=0x7f050010;
        public static final int mainview=0x7f050000;
        public static final int num=0x7f050004;
        public static final int pic_bottom=0x7f050006;
        public static final int pic_top=0x7f050002;
        public static final int progress=0x7f05000a;
        public static final int save=0x7f050005;
        public static final int title=0x7f05001e;
        public static final int tuijian=0x7f05000c;
        public static final int tuijianlist=0x7f05001c;
        public static final int tv1=0x7f050015;
        public static final int tv2=0x7f050019;
        public static final int viewpage=0x7f050001;
    }
    public static final class layout {
        public static final int image=0x7f030000;
        public static final int item=0x7f030001;
        public static final int load=0x7f030002;
        public static final int main=0x7f030003;
        public static final int mainlistitem=0x7f030004;
        public static final int sec_menu=0x7f030005;
        public static final int seclistitem=0x7f030006;
        public static final int tjdesc=0x7f030007;
        public static final int tuijian=0x7f030008;
        public static final int tuijianitem=0x7f030009;
    }
    public static final class string {
        public static final int apk_file=0x7f060002;
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
}
