/*
 * Stand-in for the court servers (see CourtServer): part of the small replacement written from the app's callers.
 */
package courtstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the small files the stand-in servers hand out, at request time: a one-page PDF, a
 * one-colour PNG, plain text, a zip of several files, and simple HTML pages.
 */
final class Render {

	private Render() {
	}

	/** The bytes of a file by its name: .pdf renders the text, .png takes it as a colour, else UTF-8 text. */
	static byte[] render(String name, String text) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".pdf")) {
			return pdf(text);
		}
		if (lower.endsWith(".png")) {
			return png(text);
		}
		return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
	}

	static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".pdf")) {
			return "application/pdf";
		}
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "text/plain; charset=UTF-8";
	}

	/** A zip with one entry per name (UTF-8 names). */
	static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zos = new ZipOutputStream(bos, StandardCharsets.UTF_8)) {
				for (Map.Entry<String, byte[]> e : entries.entrySet()) {
					zos.putNextEntry(new ZipEntry(e.getKey()));
					zos.write(e.getValue());
					zos.closeEntry();
				}
			}
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One A4 page of Helvetica text, one line per text line; characters outside ASCII print as '?'. */
	private static byte[] pdf(String text) {
		StringBuilder content = new StringBuilder("BT /F1 12 Tf 56 780 Td 16 TL\n");
		for (String line : (text == null ? "" : text).split("\n")) {
			StringBuilder esc = new StringBuilder();
			for (char c : line.toCharArray()) {
				if (c == '(' || c == ')' || c == '\\') {
					esc.append('\\').append(c);
				} else {
					esc.append(c >= 32 && c < 127 ? c : '?');
				}
			}
			content.append('(').append(esc).append(") Tj T*\n");
		}
		content.append("ET\n");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			pdf.append(String.format("%010d 00000 n \n", off));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** A 64x64 PNG of one colour ("#rrggbb"; anything else gives grey). */
	static byte[] png(String colour) {
		int rgb = 0x999999;
		if (colour != null && colour.matches("#[0-9a-fA-F]{6}")) {
			rgb = Integer.parseInt(colour.substring(1), 16);
		}
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, p = 0; y < size; y++) {
			raw[p++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A page with a title and a body that is already HTML. */
	static String page(String title, String bodyHtml) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title>"
				+ "<style>body{font-size:16px;color:#222;background:#fff;margin:12px}h1{font-size:20px}"
				+ "label{display:block;margin:8px 0}input{font-size:16px;width:100%}"
				+ "button{font-size:16px;margin:8px 0}#out{font-weight:bold;margin-top:8px}</style>"
				+ "</head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
	}

	/**
	 * The calculators of the tool pages. Each has number fields and a script that writes the result
	 * into #out.
	 */
	static String toolPage(String path) {
		switch (path) {
		case "tools/sfjs/sfjs.html":
			return page("诉费计算", field("amount", "诉讼请求金额（元）")
					+ calc("var a=v('amount'),f;"
							+ "if(a<=10000)f=50;"
							+ "else{var t=[[100000,0.025],[200000,0.02],[500000,0.015],[1000000,0.01],[2000000,0.009],"
							+ "[5000000,0.008],[10000000,0.007],[20000000,0.006],[Infinity,0.005]],lo=10000;f=50;"
							+ "for(var i=0;i<t.length&&a>lo;i++){f+=(Math.min(a,t[i][0])-lo)*t[i][1];lo=t[i][0];}}"
							+ "out('案件受理费：'+f.toFixed(2)+' 元');"));
		case "tools/rsshpcjs/rsshpc.html":
			return page("人身损害赔偿", field("income", "受诉法院所在地上一年度城镇居民人均可支配收入（元）")
					+ field("age", "受害人年龄（岁）") + field("rate", "伤残赔偿系数（%，死亡填100）")
					+ calc("var age=v('age'),y=age<60?20:Math.max(5,20-(age-60));"
							+ "out('残疾（死亡）赔偿金：'+(v('income')*y*v('rate')/100).toFixed(2)+' 元，计算年限 '+y+' 年');"));
		case "tools/ldjfjs/ldjfjs.html":
			return page("劳动争议计算", field("wage", "解除劳动合同前十二个月平均工资（元）")
					+ dateField("start", "入职日期") + dateField("end", "离职日期") + dateScript()
					+ calc("var s=d('start'),e=d('end');if(!s||!e||e<s){out('请选择入职日期和离职日期');return;}"
							+ "var m=(e.getFullYear()-s.getFullYear())*12+e.getMonth()-s.getMonth()-(e.getDate()<s.getDate()?1:0),"
							+ "y=Math.floor(m/12)+(m%12>=6?1:(m%12>0?0.5:0));"
							+ "out('经济补偿金：'+(v('wage')*y).toFixed(2)+' 元，工作年限 '+y+' 年');"));
		default:
			return null;
		}
	}

	private static String field(String id, String label) {
		return "<label>" + esc(label) + "<input id=\"" + id + "\" type=\"number\" value=\"0\"></label>";
	}

	/**
	 * A date field that opens the app's date picker through its JavaScript bridge "tusc"
	 * (showNativeDatePicker), which answers with nativeDatePickerCallback(id, value); without the
	 * bridge (a plain browser) the date is typed as yyyy-MM-dd.
	 */
	private static String dateField(String id, String label) {
		return "<label>" + esc(label) + "<input id=\"" + id + "\" class=\"date\" type=\"text\" placeholder=\"yyyy-MM-dd\" onclick=\"pick('"
				+ id + "')\"></label>";
	}

	/** The script behind the date fields: the bridge call, its callback, and d(id), a field's date. */
	private static String dateScript() {
		return "<script>if(window.tusc){var ds=document.getElementsByClassName('date');for(var i=0;i<ds.length;i++)ds[i].readOnly=true;}"
				+ "function pick(id){if(window.tusc){tusc.showNativeDatePicker(id,document.getElementById(id).value,'yyyy-MM-dd');}}"
				+ "function nativeDatePickerCallback(id,value){document.getElementById(id).value=value;}"
				+ "function d(id){var m=/^(\\d{4})-(\\d{1,2})-(\\d{1,2})$/.exec(document.getElementById(id).value);"
				+ "return m?new Date(+m[1],m[2]-1,+m[3]):null;}</script>";
	}

	private static String calc(String script) {
		return "<button onclick=\"calc()\">计算</button><div id=\"out\"></div><script>"
				+ "function v(id){return parseFloat(document.getElementById(id).value)||0;}"
				+ "function out(s){document.getElementById('out').textContent=s;}"
				+ "function calc(){" + script + "}</script>";
	}
}
