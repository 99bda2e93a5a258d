package app.theme;

import com.veldafen.ai.R;

import app.chat.ui.b1_2;

import app.compose.data.d0;
import app.compose.data.h0_2;
import app.compose.data.j_2;
import app.compose.data.p_2;

import app.compose.state.w2_2;

import n2.a0_2;

/**
 * typography is built once during class initialization and never reassigned, so every reader sees
 * the same instance.
 */
public abstract class AppTypography {
    public static final w2_2 typography;

    static {
        // Each weight value both registers its Inter face here and is reused by the text styles
        // below, so a style's weight always names a registered face.
        d0 fontWeightThin = d0.i;
        h0_2 fontInterThin =
                b1_2.c(R.font.inter_thin, fontWeightThin);

        d0 fontWeightExtraLight = d0.m;
        h0_2 fontInterExtralight =
                b1_2.c(R.font.inter_extralight, fontWeightExtraLight);

        d0 fontWeightLight = d0.n;
        h0_2 fontInterLight =
                b1_2.c(R.font.inter_light, fontWeightLight);

        d0 fontWeightNormal = d0.o;
        h0_2 fontInterRegular =
                b1_2.c(R.font.inter_regular, fontWeightNormal);

        d0 fontWeightMedium = d0.p;
        h0_2 fontInterMedium =
                b1_2.c(R.font.inter_medium, fontWeightMedium);

        d0 fontWeightSemiBold = d0.q;
        h0_2 fontInterSemibold =
                b1_2.c(R.font.inter_semibold, fontWeightSemiBold);

        d0 fontWeightBold = d0.r;
        h0_2 fontInterBold =
                b1_2.c(R.font.inter_bold, fontWeightBold);

        d0 fontWeightExtraBold = d0.s;
        h0_2 fontInterExtrabold =
                b1_2.c(R.font.inter_extrabold, fontWeightExtraBold);

        d0 fontWeightBlack = d0.t;
        h0_2 fontInterBlack =
                b1_2.c(R.font.inter_black, fontWeightBlack);

        // Nine faces ordered from lightest to heaviest; all fifteen styles share the single
        // AppFont built from them.
        j_2[] Inter = new j_2[]{
                fontInterThin,
                fontInterExtralight,
                fontInterLight,
                fontInterRegular,
                fontInterMedium,
                fontInterSemibold,
                fontInterBold,
                fontInterExtrabold,
                fontInterBlack
        };

        p_2 AppFont = new p_2(v8.p_2.W(Inter));

        // Arguments: color, font size, weight, family, letter spacing, 0, line height
        long t = a0_2.C(57);
        // Line height exceeds font size in every style; here 57 over 64 leaves 7 units of leading.
        b2.d0 displayLarge = new b2.d0(
                0L,
                t,
                fontWeightNormal,
                AppFont,
                a0_2.C(0),
                0,
                a0_2.C(64),
                null,
                null,
                16645977
        );
        long t2 = a0_2.C(45);
        b2.d0 displayMedium = new b2.d0(
                0,
                t2,
                fontWeightNormal,
                AppFont,
                a0_2.C(0),
                0,
                a0_2.C(52),
                null,
                null,
                16645977
        );
        long t3 = a0_2.C(36);
        b2.d0 displaySmall = new b2.d0(
                0,
                t3,
                fontWeightNormal,
                AppFont,
                a0_2.C(0),
                0,
                a0_2.C(44),
                null,
                null,
                16645977
        );
        long t4 = a0_2.C(32);
        b2.d0 headlineLarge = new b2.d0(
                0,
                t4,
                fontWeightSemiBold,
                AppFont,
                a0_2.C(0),
                0,
                a0_2.C(40),
                null,
                null,
                16645977
        );
        long t5 = a0_2.C(28);
        b2.d0 headlineMedium = new b2.d0(
                0,
                t5,
                fontWeightSemiBold,
                AppFont,
                a0_2.C(0),
                0,
                a0_2.C(36),
                null,
                null,
                16645977
        );
        long t6 = a0_2.C(24);
        b2.d0 headlineSmall = new b2.d0(
                0,
                t6,
                fontWeightSemiBold,
                AppFont,
                a0_2.C(0),
                0,
                a0_2.C(32),
                null,
                null,
                16645977
        );
        long t7 = a0_2.C(22);
        b2.d0 titleLarge = new b2.d0(
                0,
                t7,
                fontWeightSemiBold,
                AppFont,
                a0_2.C(0),
                0,
                a0_2.C(28),
                null,
                null,
                16645977
        );
        long t8 = a0_2.C(16);
        // Letter spacing goes through a0_2.B where the value is fractional and through a0_2.C
        // where it is zero.
        b2.d0 titleMedium = new b2.d0(
                0,
                t8,
                fontWeightMedium,
                AppFont,
                a0_2.B(0.1),
                0,
                a0_2.C(24),
                null,
                null,
                16645977
        );
        long t9 = a0_2.C(14);
        b2.d0 titleSmall = new b2.d0(
                0,
                t9,
                fontWeightMedium,
                AppFont,
                a0_2.B(0.1),
                0,
                a0_2.C(20),
                null,
                null,
                16645977
        );
        long t10 = a0_2.C(16);
        b2.d0 bodyLarge = new b2.d0(
                0,
                t10,
                fontWeightNormal,
                AppFont,
                a0_2.B(0.15),
                0,
                a0_2.C(24),
                null,
                null,
                16645977
        );
        long t11 = a0_2.C(14);
        // Line height 21 on size 14 gives a 1.5 ratio, matching bodyLarge's 24 on 16.
        b2.d0 bodyMedium = new b2.d0(
                0,
                t11,
                fontWeightNormal,
                AppFont,
                a0_2.B(0.15),
                0,
                a0_2.C(21),
                null,
                null,
                16645977
        );
        long t12 = a0_2.C(12);
        b2.d0 bodySmall = new b2.d0(
                0,
                t12,
                fontWeightNormal,
                AppFont,
                a0_2.B(0.2),
                0,
                a0_2.C(16),
                null,
                null,
                16645977
        );
        long t13 = a0_2.C(14);
        b2.d0 labelLarge = new b2.d0(
                0,
                t13,
                fontWeightMedium,
                AppFont,
                a0_2.B(0.1),
                0,
                a0_2.C(20),
                null,
                null,
                16645977
        );
        long t14 = a0_2.C(12);
        b2.d0 labelMedium = new b2.d0(
                0,
                t14,
                fontWeightMedium,
                AppFont,
                a0_2.B(0.4),
                0,
                a0_2.C(16),
                null,
                null,
                16645977
        );
        long t15 = a0_2.C(11);
        // Keeps the same 16 line height as labelMedium despite the smaller 11 size.
        b2.d0 labelSmall = new b2.d0(
                0,
                t15,
                fontWeightMedium,
                AppFont,
                a0_2.B(0.4),
                0,
                a0_2.C(16),
                null,
                null,
                16645977
        );
        // Arguments are positional and all of one type, so swapping two still compiles but puts a
        // style in the wrong slot. The order is display, headline, title, body, label, each from
        // large to small.
        typography = new w2_2(
                displayLarge,
                displayMedium,
                displaySmall,
                headlineLarge,
                headlineMedium,
                headlineSmall,
            titleLarge,
            titleMedium,
            titleSmall,
            bodyLarge,
            bodyMedium,
            bodySmall,
            labelLarge,
            labelMedium,
            labelSmall
        );
    }
}
