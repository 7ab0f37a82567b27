/*
 * Reads, writes and deletes image files in the DCIM/Camera folder of primary external storage, and
 * can add or remove the matching MediaStore gallery row. Every method appends the caller's file
 * name to that folder, so a name with slashes reaches subfolders. Initialize must run before
 * saving with listup or deleting, since those use the stored activity's content resolver. The two
 * save methods differ only in the MIME type they record.
 */
package jp.briberel.makessei.externalstorageio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalStorageIO
{
	Activity activity;

	//--------------------------------------------------------------------------------
	// 初期設定.
	//--------------------------------------------------------------------------------
	public void Initialize(Activity activity)
	{
		this.activity = activity;
	}

	//--------------------------------------------------------------------------------
	// PNG画像保存.
	//--------------------------------------------------------------------------------
	public boolean SavePngImageFile(String fileName, byte[] data, boolean listup) throws FileNotFoundException{
		// パス生成.
		String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;

		try {
			// 存在していなければフォルダ作成.
			File file = new File(path);
			// mkdirs creates every missing folder level and its result is not checked. If the
			// folder is still missing, the FileOutputStream fails below.
			if(!file.isFile()){
				file.getParentFile().mkdirs();
			}

			// 保存しに行く.
			// An existing file with the same name is overwritten. The stream is closed on every path.
			try (FileOutputStream fos = new FileOutputStream(path)) {
				fos.write(data);
				fos.flush();
			}

			// ギャラリーに追加.
			if(listup){
				ContentValues values = new ContentValues();
				ContentResolver contentResolver = activity.getContentResolver();
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.Media.DATA, path);
				// The gallery row is added only after the file is fully written and closed, so it
				// points at complete data.
				contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}

			return true;

		} catch (IOException e) {
			// FileNotFoundException is a kind of IOException, so a path that cannot be opened also
			// ends here as false despite the method's throws clause.
			return false;
		}
	}

	//--------------------------------------------------------------------------------
	// JPEG画像保存.
	//--------------------------------------------------------------------------------
	public boolean SaveJpegImageFile(String fileName, byte[] data, boolean listup) throws FileNotFoundException{
		// パス生成.
		String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;

		// Same steps as the PNG save; only the recorded MIME type differs.
		try {
			// 存在していなければフォルダ作成.
			File file = new File(path);
			if(!file.isFile()){
				file.getParentFile().mkdirs();
			}

			// 保存しに行く.
			try (FileOutputStream fos = new FileOutputStream(path)) {
				fos.write(data);
				fos.flush();
			}

			// ギャラリーに追加.
			if(listup){
				ContentValues values = new ContentValues();
				ContentResolver contentResolver = activity.getContentResolver();
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATA, path);
				contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}

			return true;

		} catch (IOException e) {
			return false;
		}
	}

	//--------------------------------------------------------------------------------
	// JPEG画像読み込み.
	//--------------------------------------------------------------------------------
	public byte[] ReadJpegImageFile(String fileName){
		//ダイアログ.
		new AlertDialog.Builder(activity);

		// パス生成.
		String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;

		// 読み込みデータ.
		byte[] data = null;

		try (FileInputStream fis = new FileInputStream(path))
		{
			// available() serves as the file size here; for an empty file it gives a zero-length
			// array.
			data = new byte[fis.available()];
			fis.read(data);
		}
		catch ( IOException e){
		}

		// Null when the file cannot be opened; if reading fails after the array is made, a
		// zero-filled array comes back instead.
		return data;
	}

	//--------------------------------------------------------------------------------
	// ファイル削除.
	//--------------------------------------------------------------------------------
	public boolean DeleteFile(String fileName){
		// パス生成.
		String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;

		try{
			// ファイルの有無確認.
			File file = new File(path);
			// A missing path or a directory returns false without touching the gallery.
			if(!file.isFile()){
				return false;
			}

			// 削除.
			// A file that stays is a failure, and its gallery row stays too.
			if(!file.delete()){
				return false;
			}

		} catch(Exception e){
			return false;
		}

		// ギャラリーから削除.
		try{
			ContentResolver resolver = activity.getContentResolver();
			// The gallery row is matched on its DATA column equal to the exact path; a failure
			// here still returns true because the file is already gone.
			resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[] { path });

		} catch(Exception e){
			// 画像の有無は関係なく削除できる..
		}

		return true;
	}
}
