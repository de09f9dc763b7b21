package android.support.resources;

public final class R {
	public static final class id {
		public static final int action_container = 0x7f08000e;
		public static final int action_divider = 0x7f080010;
		public static final int action_image = 0x7f080011;
		public static final int action_text = 0x7f080018;
		public static final int actions = 0x7f080019;
		public static final int async = 0x7f080024;
		public static final int blocking = 0x7f08002f;
		public static final int chronometer = 0x7f08003c;
		public static final int forever = 0x7f080069;
		public static final int icon = 0x7f080072;
		public static final int icon_group = 0x7f080073;
		public static final int info = 0x7f08007b;
		public static final int italic = 0x7f08007d;
		public static final int line1 = 0x7f080082;
		public static final int line3 = 0x7f080083;
		public static final int normal = 0x7f08009b;
		public static final int notification_background = 0x7f08009c;
		public static final int notification_main_column = 0x7f08009d;
		public static final int notification_main_column_container = 0x7f08009e;
		public static final int right_icon = 0x7f0800be;
		public static final int right_side = 0x7f0800bf;
		public static final int tag_transition_group = 0x7f0800e9;
		public static final int text = 0x7f0800ea;
		public static final int text2 = 0x7f0800eb;
		public static final int time = 0x7f0800f9;
		public static final int title = 0x7f0800fa;
	}

	public static final class styleable {
		public static final int FontFamily_fontProviderAuthority = 0x00000000;
		public static final int FontFamily_fontProviderCerts = 0x00000001;
		public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
		public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
		public static final int FontFamily_fontProviderPackage = 0x00000004;
		public static final int FontFamily_fontProviderQuery = 0x00000005;
		public static final int FontFamilyFont_android_font = 0x00000000;
		public static final int FontFamilyFont_android_fontStyle = 0x00000002;
		public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
		public static final int FontFamilyFont_android_fontWeight = 0x00000001;
		public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
		public static final int FontFamilyFont_font = 0x00000005;
		public static final int FontFamilyFont_fontStyle = 0x00000006;
		public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
		public static final int FontFamilyFont_fontWeight = 0x00000008;
		public static final int FontFamilyFont_ttcIndex = 0x00000009;
		public static final int[] FontFamily = {
			0x7f0300f3, 0x7f0300f4, 0x7f0300f5, 0x7f0300f6,
			0x7f0300f7, 0x7f0300f8
		};
		public static final int[] FontFamilyFont = {
			0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
			0x01010570, 0x7f0300f1, 0x7f0300f9, 0x7f0300fa,
			0x7f0300fb, 0x7f030224
		};
	}
}
