// What a host of the data-object library does: write an object whole, send a change as a diff and patch it on the
// other side, and change a read-only object only through change(). Run from the repository root as README's
// "Library examples" says.
import com.fenvetro.mobtr.api.*;
import com.fenvetro.gftmob.api.*;
import java.io.*;

int version = com.fenvetro.mobtr.api.io.CustomClassFactory.getHighestSupportedVersion();
byte[] write(DiffableObject delta) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CustomOutputStream out = new CustomOutputStream(bytes, version);
    out.writeCustomSerializable(delta);
    out.flush();
    return bytes.toByteArray();
}
DiffableObject read(byte[] bytes) throws IOException {
    return (DiffableObject) new CustomInputStream(new ByteArrayInputStream(bytes), version).readCustomSerializable();
}
String show(ChartResponseTO chart) {
    return chart.getInstrument().getSymbol() + " (" + chart.getInstrument().getDescription() + ") closes " + chart.getClosePrices();
}

// the sender's chart, frozen once made
InstrumentTO usdJpy = new InstrumentTO();
usdJpy.setId(3);
usdJpy.setSymbol("USD/JPY");
usdJpy.setDescription("Dollar - Yen");
IntListTO closes = new IntListTO();
closes.addInt(10);
closes.addInt(-20);
closes.addInt(30);
ChartResponseTO chart = new ChartResponseTO();
chart.setInstrument(usdJpy);
chart.setClosePrices(closes);
chart.setReadOnly();

// whole: the diff against the empty instance, patched onto it by the receiver
byte[] whole = write((DiffableObject) chart.diffEmpty());
ChartResponseTO received = (ChartResponseTO) read(whole);
received.patchEmpty();
System.out.println("sent whole in " + whole.length + " bytes, received " + show(received) + ", equal: " + received.equals(chart));

try {
    chart.setError("late");
} catch (IllegalStateException refused) {
    System.out.println("setError on the read-only chart refused: " + refused.getMessage());
}

// a change goes through change(), a writable copy; only the diff against the old chart travels (not the instrument)
ChartResponseTO changed = (ChartResponseTO) chart.change();
changed.changeClosePrices().addInt(-40);
changed.setReadOnly();
byte[] diff = write((DiffableObject) changed.diff(chart));
DiffableObject patched = read(diff);
patched.patch(received);
System.out.println("sent the change in " + diff.length + " bytes, patched: " + show((ChartResponseTO) patched)
        + ", equal: " + patched.equals(changed) + "; the old chart still " + show(chart));
/exit
